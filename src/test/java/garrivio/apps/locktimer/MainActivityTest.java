/*
 * Drives MainActivity through Robolectric, started with the same launcher intent each time, and
 * checks one job per test: the restored toggle, admin request and removal, an immediate lock, a
 * timed lock, the help screen, reset, the back key and the refusal messages. Tests share state
 * through the "garrivio.apps.locktimer" preferences, which launch writes and saved reads, and
 * through the shadow DevicePolicyManager's active admin. Timed behaviour is checked by idling the
 * main looper for set durations, so the timer runs on the main thread's clock.
 */
package garrivio.apps.locktimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import garrivio.apps.ScreenLockTimer.R;

/** Each job of the app, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ComponentName admin = new ComponentName(context, MyAdminReceiver.class);

	private static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("garrivio.apps.ScreenLockTimer", MainActivity.class.getName());
	}

	/**
	 * Writes the saved toggle value before building the activity, because setup() runs onCreate,
	 * which restores the toggle from it; commit() makes the write finish before the activity
	 * starts.
	 */
	private MainActivity launch(boolean toggleSaved) {
		context.getSharedPreferences("garrivio.apps.locktimer", Context.MODE_PRIVATE).edit()
				.putBoolean("NameOfThingToSave", toggleSaved).commit();
		return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
	}

	/**
	 * Marks the app's admin receiver active in the shadow policy manager, so the activity sees
	 * admin rights without the system prompt.
	 */
	private void setAdminActive() {
		shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
	}

	/**
	 * Keyguard state tells whether the app's lock took effect.
	 */
	private boolean locked() {
		return context.getSystemService(KeyguardManager.class).isKeyguardLocked();
	}

	private boolean saved() {
		return context.getSharedPreferences("garrivio.apps.locktimer", Context.MODE_PRIVATE)
				.getBoolean("NameOfThingToSave", false);
	}

	@Test
	public void startShowsScreenWithSavedToggle() {
		MainActivity a = launch(true);
		assertFalse(a.isFinishing());
		assertTrue(((ToggleButton) a.findViewById(R.id.toggleButton2)).isChecked());

		// A second instance that is not the task root must finish during create alone, so only one
		// screen of the app runs.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
				launcherIntent());
		shadowOf(second.get()).setIsTaskRoot(false);
		assertTrue(second.create().get().isFinishing());
	}

	@Test
	public void toggleRequestsAdminAndRemovesIt() {
		MainActivity a = launch(false);
		a.findViewById(R.id.toggleButton2).performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// The toggle is saved as on as soon as it is clicked, before any result returns.
		assertTrue(saved());
		// Admin is made active before the result arrives, so the activity finds it active while
		// handling RESULT_OK.
		setAdminActive();
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("Registered As Admin", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.toggleButton2).performClick();
		assertEquals("Admin registration removed", ShadowToast.getTextOfLatestToast());
		assertFalse(context.getSystemService(DevicePolicyManager.class).isAdminActive(admin));
		assertFalse(saved());
	}

	@Test
	public void lockLocksWhenAdmin() {
		setAdminActive();
		launch(true).findViewById(R.id.lock).performClick();
		assertTrue(locked());
	}

	@Test
	public void timedLockCountsDownThenLocks() {
		setAdminActive();
		MainActivity a = launch(true);
		EditText hour = a.findViewById(R.id.hour);
		EditText min = a.findViewById(R.id.min);
		// With the hour left empty, two minutes gives 120 seconds; after one second of idling the
		// label may read 118, 119 or 120 depending on how ticks fall, hence the pattern below.
		min.setText("2");
		a.findViewById(R.id.start).performClick();
		assertTrue(shadowOf(a).isTaskMovedToBack());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView left = a.findViewById(R.id.textView1);
		assertTrue(left.getText().toString().matches("11[89]|120"));
		// At 101 seconds the lock has not fired and the fields stay disabled while counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertFalse(locked());
		assertFalse(hour.isEnabled());

		// At 121 seconds the 120-second mark has passed, so the device is locked, the minute field
		// cleared and the fields enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(locked());
		assertEquals("", min.getText().toString());
		assertTrue(hour.isEnabled());
	}

	@Test
	public void helpOpensHelpScreen() {
		MainActivity a = launch(false);
		a.findViewById(R.id.helpbtn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Help.class.getName(), next.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, next).setup().get();
		assertEquals(context.getString(R.string.help_text),
				((TextView) help.findViewById(R.id.helptext)).getText().toString());
	}

	@Test
	public void resetClosesApp() {
		MainActivity a = launch(false);
		// Reset finishes this activity and starts another; that relaunch also finishes in create,
		// so no screen remains.
		a.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(MainActivity.class, next).create().get().isFinishing());
	}

	@Test
	public void backHidesTask() {
		MainActivity a = launch(false);
		// Back moves the task behind others instead of finishing, keeping the activity alive.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(a).isTaskMovedToBack());
		assertFalse(a.isFinishing());
	}

	@Test
	public void refusals() {
		MainActivity a = launch(false);
		a.findViewById(R.id.start).performClick();
		assertEquals("Admin rights not enabled", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.lock).performClick();
		assertEquals("Not Registered as admin", ShadowToast.getTextOfLatestToast());
		assertFalse(locked());

		// A cancelled admin prompt unchecks the toggle and clears the saved value.
		a.findViewById(R.id.toggleButton2).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals("Failed to register as Admin", ShadowToast.getTextOfLatestToast());
		assertFalse(((ToggleButton) a.findViewById(R.id.toggleButton2)).isChecked());
		assertFalse(saved());

		// With the toggle switched on again and no result delivered, start passes the admin check
		// and rejects the empty time fields, leaving the task in front.
		a.findViewById(R.id.toggleButton2).performClick();
		a.findViewById(R.id.start).performClick();
		assertEquals("enter a valid time", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(a).isTaskMovedToBack());
	}
}
