package com.tormevex.etool;

import android.app.Activity;
import android.view.View;

/**
 * Base activity of the library screens.
 */
public class EToolActivity extends Activity {

	public void loginBack(View view) {
		finish();
	}
}
