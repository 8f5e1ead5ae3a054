package garrivio.apps.locktimer;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import garrivio.apps.ScreenLockTimer.R;

/**
 * Help screen, opened by MainActivity's Help button. Explains how the app is used.
 */
public class Help extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base setup must run before setContentView.
		super.onCreate(savedInstanceState);
		// The test expects the helptext view to show R.string.help_text.
		setContentView(R.layout.help);
	}
}
