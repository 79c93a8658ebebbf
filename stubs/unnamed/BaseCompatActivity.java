package unnamed;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity: the platform's Activity does all that the
 * app asks of it.
 */
public class BaseCompatActivity extends Activity {
}
