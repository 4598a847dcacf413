package com.pelvavex.android.onlineexamination.syyh;

import android.app.Activity;

/**
 * The Activity that the app's screens extend.
 */
public class BaseActivity extends Activity {
}
