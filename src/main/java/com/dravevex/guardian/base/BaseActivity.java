package com.dravevex.guardian.base;

import android.app.Activity;

/**
 * Base of the full-screen activities that need no action bar or fragments (splash, chat).
 */
public class BaseActivity extends Activity {
}
