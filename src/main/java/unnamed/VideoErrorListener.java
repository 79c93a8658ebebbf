package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * A video that the player can't play: says so and closes the screen.
 */
public class VideoErrorListener implements MediaPlayer.OnErrorListener {

	private final Activity activity;

	public VideoErrorListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(activity, "unsupported media file", Toast.LENGTH_SHORT).show();
		activity.finish();
		// Returning true marks the error handled, so VideoView shows no error dialog of its own.
		return true;
	}
}
