package unnamed;

import android.view.View;

import top.app.videoconverter.secondActivity;

/**
 * The play button of secondActivity: plays the video over the thumbnail.
 */
public class PlayButtonListener implements View.OnClickListener {

	private final secondActivity activity;

	public PlayButtonListener(secondActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.playVideo();
		// The video takes the thumbnail's place. INVISIBLE keeps the hidden views' space, so the
		// layout does not shift.
		activity.videoView.setVisibility(View.VISIBLE);
		activity.thumbnailView.setVisibility(View.INVISIBLE);
		activity.videoButton.setVisibility(View.INVISIBLE);
	}
}
