/*
 * Stand-in for the support library's ActionBarActivity, which no registry here serves. The platform
 * Activity already gives every member the app calls, and its theme gives the action bar.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the support class, this offers no getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
