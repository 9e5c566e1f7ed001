/*
 * Reports each fragment screen's page start and end, and its resume and pause, to the analytics
 * agent, keyed by the class name unless a subclass overrides getIdentity.
 */
package com.tormevex.baike;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the fragment screens. It tracks analytics pages under getIdentity(), as XiaoYouActivity
 * does.
 */
public class XiaoYouFragmentActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Failures in the analytics calls are swallowed so they never break the screen's
        // lifecycle.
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

    public String getIdentity() {
        return getClass().getName();
    }
}
