package top.app.videoconverter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by the exit of the landing screen to clear the task: it finishes at once.
 */
public class Exiter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must still run even though the screen closes at once; Android requires
		// it.
		finish();
	}
}
