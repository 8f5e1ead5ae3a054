package garrivio.apps.locktimer;

import android.app.admin.DeviceAdminReceiver;

/**
 * Admin component that MainActivity activates, removes and checks; it overrides nothing.
 */
public class MyAdminReceiver extends DeviceAdminReceiver {
}
