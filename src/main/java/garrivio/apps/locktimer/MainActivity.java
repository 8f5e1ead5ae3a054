/*
 * Lets the user lock the screen at once or after a countdown of hours and minutes, using
 * device-admin rights requested through a toggle. The toggle's state is kept in shared preferences
 * under one key. That key is set when the admin request is sent and cleared on refusal or removal.
 * The start listener parses the two fields into the hours and minutes fields, and StartTimer turns
 * them into a CountDownTimer whose finish calls lockNow only if admin is still active. A static
 * flag lets the reset button close the instance it relaunches.
 */
package garrivio.apps.locktimer;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import garrivio.apps.ScreenLockTimer.R;

public class MainActivity extends ActionBarActivity implements
		View.OnClickListener {

	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;
	/**
	 * Static so it outlives one instance: the reset case sets it to 1 just before relaunching, and
	 * the next onCreate sees it, finishes that instance and clears it to 0.
	 */
	private static int flag = 0;
	private EditText ed1, ed2;
	private Button lockButton, startButton, helpButton, resetButton;
	private ToggleButton tb2;
	String LOG_TAG = "garrivio.apps";

	/**
	 * Filled by the start listener from the two fields and read by StartTimer to build the
	 * countdown length.
	 */
	private int hours;
	private int minutes;
	private String hourstr;
	private String minuteStr;
	private TextView tv1;

	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(this, MyAdminReceiver.class);

		tv1 = findViewById(R.id.textView1);
		startButton = findViewById(R.id.start);
		helpButton = findViewById(R.id.helpbtn);
		resetButton = findViewById(R.id.button1);

		lockButton = findViewById(R.id.lock);

		ed1 = findViewById(R.id.hour);
		ed2 = findViewById(R.id.min);
		tb2 = findViewById(R.id.toggleButton2);

		startButton.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		tb2.setOnClickListener(this);

		SharedPreferences sharedPrefs = getSharedPreferences(
				"garrivio.apps.locktimer", MODE_PRIVATE);
		// Restores the toggle from the saved preference, which records the last request rather
		// than whether admin rights are active now; the lock paths check that separately.
		tb2.setChecked(sharedPrefs.getBoolean("NameOfThingToSave", false));

		this.interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// finish() returns normally, so the rest of onCreate still runs for this instance before
		// it closes.
		if (flag == 1) {
			finish();
			flag = 0;
		}

		// Replaces the activity listener set on startButton above, so start clicks come here and
		// never reach the activity's onClick switch.
		startButton.setOnClickListener(new View.OnClickListener() {

			private void StartTimer() {
				// Worked example: 1 h and 30 min gives 30*60*1000 + 1*60*60*1000 = 5,400,000 ms,
				// ticking every 1000 ms.
				int TotalT = (minutes * 60 * 1000) + (hours * 60 * 60 * 1000);

				CountDownTimer aCounter = new CountDownTimer(TotalT, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Shows whole seconds left, e.g. 5,399,000 ms shows 5399. The controls are
						// disabled on every tick and stay so until onFinish enables them again.
						tv1.setText("" + (millisUntilFinished / 1000));

						ed1.setEnabled(false);
						ed2.setEnabled(false);
						startButton.setClickable(false);
						lockButton.setClickable(false);
						tb2.setClickable(false);
						resetButton.setClickable(false);
					}

					@Override
					public void onFinish() {
						// Admin is checked again at the end because the toggle only records a
						// request; if rights were refused or removed meanwhile, only a toast
						// appears.
						boolean isAdmin = mDevicePolicyManager
								.isAdminActive(mComponentName);

						if (isAdmin) {

							mDevicePolicyManager.lockNow();

						} else {

							Toast.makeText(getApplicationContext(),
									"Not Registered as admin",
									Toast.LENGTH_SHORT).show();

						}
						// Clears the display and fields and restores every control whatever the
						// lock outcome, ready for a new countdown.
						tv1.setText("");

						ed1.setText("");
						ed2.setText("");

						ed1.setEnabled(true);
						ed2.setEnabled(true);
						startButton.setClickable(true);
						lockButton.setClickable(true);
						tb2.setClickable(true);
						resetButton.setClickable(true);
					}
				};
				aCounter.start();
			}

			@Override
			public void onClick(View v) {

				// The countdown needs the toggle on; with it off nothing is parsed and only the
				// admin message is shown.
				if (tb2.isChecked()) {

					try {
						String h = ed1.getText().toString();
						// Empty fields count as 0, and 0 h with 0 min is rejected. Non-numeric or
						// overflowing text throws, and the catch below starts no timer and shows
						// the same message.
						if (h.equals("")) {
							h = "0";
						}

						hours = Integer.parseInt(h);
						String m = ed2.getText().toString();
						if (m.equals("")) {
							m = "0";
						}
						minutes = Integer.parseInt(m);

						if (hours == 0 && minutes == 0) {
							Toast.makeText(getBaseContext(),
									"enter a valid time", Toast.LENGTH_SHORT)
									.show();

						} else {
							StartTimer();
							// The activity goes to the background right after the countdown
							// starts, so the user sees the screen lock rather than the ticking
							// number.
							moveTaskToBack(true);

						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(), "enter a valid time",
								Toast.LENGTH_SHORT).show();
					}

				} else {

					Toast.makeText(getBaseContext(),
							"Admin rights not enabled", Toast.LENGTH_LONG)
							.show();

				}

			}
		});

		if (!isTaskRoot()) {
			// Android launched another instance of the root activity into an
			// existing task
			// so just quietly finish and go away, dropping the user back into
			// the activity
			// at the top of the stack (ie: the last state of this task)
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
					&& action.equals(Intent.ACTION_MAIN)) {
				Log.w(LOG_TAG,
						"Main Activity is not the root.  Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}

	}

	/**
	 * Shows the interstitial only when its load has completed, otherwise does nothing; called from
	 * onResume, so it is tried each time the activity comes back to the front.
	 */
	public void displayInterstitial() {

		if (interstitial.isLoaded()) {
			interstitial.show();
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		displayInterstitial();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.lock:
			// Immediate lock, using the same admin check as the countdown's finish.
			boolean isAdmin = mDevicePolicyManager
					.isAdminActive(mComponentName);
			if (isAdmin) {
				mDevicePolicyManager.lockNow();
			} else {
				Toast.makeText(getApplicationContext(),
						"Not Registered as admin", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.toggleButton2:

			if (tb2.isChecked()) {

				// Asks the system to activate MyAdminReceiver as device admin; the answer arrives
				// in onActivityResult under ADMIN_INTENT.
				Intent intent = new Intent(
						DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
						mComponentName);
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
						DESCRIPTION);
				// The preference is saved as true here, before the user answers the system dialog;
				// a refusal sets it back to false in onActivityResult.
				startActivityForResult(intent, ADMIN_INTENT);

				SharedPreferences.Editor editor = getSharedPreferences(
						"garrivio.apps.locktimer", MODE_PRIVATE).edit();
				editor.putBoolean("NameOfThingToSave", true);

				editor.commit();

			} else {

				// Turning the toggle off drops the admin right at once and saves false, so the
				// start button refuses until the toggle is turned on again.
				mDevicePolicyManager.removeActiveAdmin(mComponentName);
				Toast.makeText(getApplicationContext(),
						"Admin registration removed", Toast.LENGTH_SHORT)
						.show();

				SharedPreferences.Editor editor = getSharedPreferences(
						"garrivio.apps.locktimer", MODE_PRIVATE).edit();
				editor.putBoolean("NameOfThingToSave", false);

				editor.commit();

			}

			break;

		case R.id.button1:

			// With CLEAR_TOP and flag set to 1, this instance finishes and the new one ends itself
			// in onCreate.
			Intent exitintent = new Intent(this,
					MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			flag = 1;
			startActivity(exitintent);

			break;

		case R.id.helpbtn:
			Intent help = new Intent(this, Help.class);
			startActivity(help);

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and the task is moved behind others, so Back never finishes this
		// activity; every other key gets the default handling.
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Request code matched in onActivityResult; DESCRIPTION goes into the explanation extra of the
	 * admin request.
	 */
	private static final int ADMIN_INTENT = 15;
	private static final String DESCRIPTION = "Some Description About Your Admin";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case ADMIN_INTENT: {
			// A refusal undoes the save made in the toggle case by unchecking the toggle and
			// storing false.
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(), "Registered As Admin",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Failed to register as Admin", Toast.LENGTH_SHORT)
						.show();
				tb2.setChecked(false);
				getSharedPreferences("garrivio.apps.locktimer", MODE_PRIVATE).edit()
						.putBoolean("NameOfThingToSave", false).commit();
			}
			break;
		}
		}
	}
}
