package com.dorlevel.tx.activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's plain screens: the title bar's back arrow (android:onClick="back") closes the
 * screen.
 */
public class BaseActivity extends Activity {

	public void back(View view) {
		finish();
	}
}
