package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import top.app.videoconverter.secondActivity;

/**
 * At the end of secondActivity's playback the thumbnail and the play button come back.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	private final secondActivity activity;

	public PlaybackCompletionListener(secondActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// This undoes PlayButtonListener's swap. INVISIBLE keeps the video view's space, so
		// nothing moves.
		activity.videoView.setVisibility(View.INVISIBLE);
		activity.thumbnailView.setVisibility(View.VISIBLE);
		activity.videoButton.setVisibility(View.VISIBLE);
	}
}
