package unnamed;

import android.app.Activity;

/**
 * Stand-in for the support library's permission request, handed on to the platform's.
 */
public class ActivityPermissions extends ContextPermissions {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
