/*
 * Base fragment offering a network check, response-code checks like the activity's, and helpers
 * that show or hide the host activity's overlay and progress bar. Every method reaches the
 * activity through getActivity, so it needs the fragment to be attached.
 */
package com.tormevex.baike;

import android.support.v4.app.Fragment;
import android.view.View;

import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

public class XiaoYouFragment extends Fragment {

    /**
     * Returns false and shows a toast when there is no connection.
     */
    public boolean checkNetworkAv() {
        if (!AndroidUtils.isNetworkConnected(getActivity())) {
            ToastUtils.show(getActivity(), "网络不给力哦");
            return false;
        }
        return true;
    }

    /**
     * Unlike the activity's version, the code is parsed from its string form, so an Integer, a
     * Long or the string "200" are all accepted; a non-numeric value throws NumberFormatException.
     */
    public boolean check(Map<String, Object> map) {
        Object ocode = map.get("code");
        if (ocode != null) {
            int code = Integer.parseInt(String.valueOf(ocode));
            String msg = (String) map.get("msg");
            if (code != 200) {
                ToastUtils.show(getActivity(), msg);
                return false;
            }
        }
        return true;
    }

    /**
     * Only 200 passes here, whereas the activity's version also accepts 100.
     */
    public boolean check(JSONObject json) {
        try {
            if (!json.isNull("code")) {
                int code = json.getInt("code");
                if (code != 200) {
                    String msg = json.getString("msg");
                    ToastUtils.show(getActivity(), msg);
                    return false;
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            checkShowError();
        }
        return false;
    }

    public void checkShowError() {
        ToastUtils.show(getActivity(), "操作失败");
    }

    public void showWait() {
        // Views are looked up in the activity's layout, and a missing id is skipped, so this also
        // works in activities without the overlay.
        View bgDiv = getActivity().findViewById(R.id.bgDiv);
        if (bgDiv != null)
            bgDiv.setVisibility(View.VISIBLE);

        View bgProgressBar = getActivity().findViewById(R.id.bg_progressBar);
        if (bgProgressBar != null)
            bgProgressBar.setVisibility(View.VISIBLE);
    }

    public void showBackDiv() {
        View bgDiv = getActivity().findViewById(R.id.bgDiv);
        if (bgDiv != null)
            bgDiv.setVisibility(View.VISIBLE);

        View bgProgressBar = getActivity().findViewById(R.id.bg_progressBar);
        // The overlay is shown but the progress bar is only made invisible, so it still takes up
        // its space.
        if (bgProgressBar != null)
            bgProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Both views become GONE, so they give up their layout space as well.
     */
    public void hideWait() {
        View bgProgressBar = getActivity().findViewById(R.id.bg_progressBar);
        if (bgProgressBar != null)
            bgProgressBar.setVisibility(View.GONE);

        View bgDiv = getActivity().findViewById(R.id.bgDiv);
        if (bgDiv != null)
            bgDiv.setVisibility(View.GONE);
    }
}
