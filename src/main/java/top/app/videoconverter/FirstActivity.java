/*
 * Plays one video full screen and converts it with ffmpeg on request. The video path comes from
 * the "videoPath" intent extra. Touching the video toggles play and pause, and the button shows
 * only while paused. Pressing the button starts a ConvertTask with a filter string chosen from the
 * video's orientation: the thumbnail's shape on older platform levels, or the rotation metadata on
 * newer ones. The FfmpegLoader is loaded in onCreate, before the button can be pressed.
 */
package top.app.videoconverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.IOException;

import unnamed.ConvertTask;
import unnamed.FfmpegLoader;
import unnamed.VideoErrorListener;

@SuppressWarnings("deprecation")
public class FirstActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Null when the activity starts without the extra; set once in onCreate and read by playback,
	 * conversion and sharing.
	 */
	public String videoPath;
	private Context ctx;
	private FfmpegLoader ffmpeg;
	private VideoView mVideoView;
	private ImageButton btn;
	/**
	 * Cached platform level; onClick uses it to choose which orientation test to run.
	 */
	private int sdkVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		sdkVersion = android.os.Build.VERSION.SDK_INT;

		ctx = FirstActivity.this;
		
		ffmpeg = new FfmpegLoader();
		ffmpeg.load(ctx);

		Intent intent = getIntent();
		if (intent != null) {
			videoPath = intent.getStringExtra("videoPath");
		}
		setContentView(R.layout.activity_first);
		// init looks up the VideoView, so it must run after setContentView.
		init();
		btn = (ImageButton) findViewById(R.id.btnVideo);
		btn.setOnClickListener(this);
	}

	private void init() {

		mVideoView = (VideoView) findViewById(R.id.ipVideoView);
		mVideoView.setVideoPath(videoPath);
		mVideoView.setKeepScreenOn(true);
		MediaController mediaController = new MediaController(ctx);

		mVideoView.setMediaController(mediaController);
		mVideoView.requestFocus();
		mVideoView.setOnTouchListener(this);
		mVideoView.start();
		mVideoView.setOnErrorListener(new VideoErrorListener(this));
	}

	public void onClick(View v) {
		if (v == btn) {
			final String rotateFilter = "transpose=1";
			String noFilter = "";
			String filter;
			// The rotation metadata key exists from API 17 (JELLY_BEAN_MR1) on, so older devices
			// fall back to the thumbnail test.
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Portrait videos are detected from the thumbnail's proportions
				Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
				// Example: a thumbnail 240 wide and 320 tall gets "transpose=1", a 320 by 240 one
				// gets the empty filter, and so does a null thumbnail.
				filter = bmp != null && bmp.getHeight() > bmp.getWidth() ? rotateFilter : noFilter;
			} else {

				// Only a rotation of exactly 90 gets "transpose=1". A value of 0, 180 or 270 gets
				// the empty filter. A file without rotation metadata counts as 0.
				int angle = Integer.parseInt(getVideoRotation(videoPath));

				filter = angle == 90 ? rotateFilter : noFilter;
			}
			// After this call the button is hidden and playback resumes, so another conversion
			// first needs a touch that pauses the video.
			new ConvertTask(FirstActivity.this, filter).execute();

			mVideoView.start();
			btn.setVisibility(View.GONE);
		}

	}

	@SuppressLint("NewApi")
	private String getVideoRotation(String videoPath) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		String rotation = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		if (rotation == null) {
			rotation = "0";
		}
		Log.i("video ratation >>>>>>>>", rotation);
		try {
			// Newer platform levels declare that release may throw IOException; it is ignored
			// because the rotation has already been read.
			retriever.release();
		} catch (IOException e) {
		}
		return rotation;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback when the activity is destroyed so the player does not keep running past
		// it.
		mVideoView.stopPlayback();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is consumed, so the toggle fires once per touch. The button has onClick
		// instead.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				btn.setVisibility(View.VISIBLE);
			} else {
				mVideoView.start();
				btn.setVisibility(View.GONE);
			}
			return true;
		}

		return false;
	}

	public void onClickSave(View v) {
		mVideoView.pause();
		btn.setVisibility(View.VISIBLE);

		Intent intent = new Intent();
		intent.setType("converting video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// suspend here pairs with resume in onResume.
		mVideoView.suspend();
	}

	@Override
	protected void onResume() {

		super.onResume();
		mVideoView.resume();

		// Hidden because playback resumes at this point, matching the rule that the button shows
		// only while paused.
		btn.setVisibility(View.GONE);

	}

	public void onClickShare(View v) {
		mVideoView.pause();
		btn.setVisibility(View.VISIBLE);
		Intent n = new Intent(FirstActivity.this, Videosharekit.class);
		Bundle b = new Bundle();
		// The path goes to Videosharekit under the key "filepath", not "videoPath".
		b.putString("filepath", videoPath);
		n.putExtras(b);

		startActivity(n);
	}
}
