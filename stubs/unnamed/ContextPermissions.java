package unnamed;

import android.content.Context;

/**
 * Stand-in for the support library's permission check, handed on to the platform's.
 */
public class ContextPermissions {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
