package com.tormevex.baike;

import android.os.Bundle;

/**
 * Launcher. Opens the home screen and stays below it; IndexActivity.finish finishes it through
 * instance.
 */
public class MainActivity extends XiaoYouActivity {

    static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ForwardHelper.toMain(this);
    }
}
