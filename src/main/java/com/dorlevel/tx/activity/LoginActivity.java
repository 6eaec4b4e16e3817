package com.dorlevel.tx.activity;

import android.app.Activity;

/** Placeholder so that MainActivity compiles; the login screen replaces it. */
public class LoginActivity extends Activity {
}
