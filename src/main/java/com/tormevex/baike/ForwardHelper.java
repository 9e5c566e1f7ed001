/*
 * Static helpers that move between screens: each opens its target with startActivity and, for
 * in-app screens, sets the shared open animations, while finish supplies only the close animation.
 */
package com.tormevex.baike;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ForwardHelper {

    /**
     * Starts and finishes nothing; the close animation applies only if this runs right after the
     * caller's own finish().
     */
    public static void finish(Activity activity) {
        activity.overridePendingTransition(0, R.anim.activity_close_out_anim);
    }

    /**
     * 跳转设置页面
     *
     * @param activity
     */
    public static void toSettingListActivity(Activity activity) {
        Intent in = new Intent(activity, SettingListActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    /**
     * 跳转到收藏页面
     *
     * @param activity
     */
    public static void toFavoriteBaikeActivity(Activity activity) {
        Intent in = new Intent(activity, FavoriteBaikeActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    /**
     * 跳转到系统浏览器
     *
     * @param activity
     * @param url
     */
    public static void toExternBrowser(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // If no installed app can view the parsed URI, startActivity throws
        // ActivityNotFoundException to the caller.
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }

    /**
     * 跳转到首页
     *
     * @param mainActivity
     */
    public static void toMain(MainActivity mainActivity) {
        // MainActivity stays open here; IndexActivity.finish later finishes it through
        // MainActivity.instance.
        Intent in = new Intent(mainActivity, IndexActivity.class);
        mainActivity.startActivity(in);
        mainActivity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

}
