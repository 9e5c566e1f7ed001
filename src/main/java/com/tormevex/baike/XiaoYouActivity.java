/*
 * Base activity for the app's screens. It reports page start and end and session resume and pause
 * to Umeng analytics under the class name. Finishing is routed through ForwardHelper, and the back
 * key finishes the activity. Subclasses get helpers that check a response's "code" field and show
 * its "msg" as a toast when the code marks a failure.
 */
package com.tormevex.baike;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.etool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class XiaoYouActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions from analytics are swallowed so they cannot stop the resume.
        try {
            MobclickAgent.onPageStart(getIdentity());
            MobclickAgent.onResume(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPageEnd(getIdentity());
            MobclickAgent.onPause(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // ForwardHelper.finish runs after the activity's own finish has been requested.
        ForwardHelper.finish(this);
    }

    public void loginBack(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                result = true;
                break;
            }

        }
        return result;
    }

    /**
     * A missing code counts as success; the code must be an Integer, and only 200 passes; for
     * example, 500 shows "msg" and returns false.
     */
    public boolean check(Map<String, Object> map) {
        Object ocode = map.get("code");
        if (ocode != null) {
            int code = (Integer) ocode;
            String msg = (String) map.get("msg");
            if (code != 200) {
                ToastUtils.show(this, msg);
                return false;
            }
        }
        return true;
    }

    /**
     * Codes 100 and 200 both pass, and a missing or null code passes too; a value that cannot be
     * read, such as code "abc", shows the generic failure toast and returns false.
     */
    public boolean check(JSONObject json) {
        try {
            if (!json.isNull("code")) {
                int code = json.getInt("code");
                if (code != 100
                        && code != 200) {
                    String msg = json.getString("msg");
                    ToastUtils.show(this, msg);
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
        ToastUtils.show(this, "操作失败");
    }

    public void closeActivity() {
    }

    /**
     * Analytics page names are the subclass's full class name.
     */
    public String getIdentity() {
        return getClass().getName();
    }
}
