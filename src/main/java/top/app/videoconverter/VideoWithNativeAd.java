/*
 * Shows a chosen video as a thumbnail with a play button, plays it in a frame sized from the
 * screen, and leads on to the share screen. Tapping play swaps the thumbnail for the running
 * VideoView. Playback completion and the pause, stop and resume callbacks swap the views back. The
 * done button shows a loaded interstitial first and opens Videosharekit when it closes, or opens
 * it at once when no ad is ready. Each path passes on the file path and the nativeAd2 extra. Every
 * call to loadInterstitialAd replaces the interstitial field with a fresh ad, so one is normally
 * being prepared for the next tap.
 */
package top.app.videoconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import unnamed.NativeAdItem;

public class VideoWithNativeAd extends Activity {

	private InterstitialAd interstitialAd;
	private NativeExpressAdView adView;
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private VideoView videoView;
	private ImageButton backButton;
	private ImageButton doneButton;
	private ImageButton playButton;
	String filePath;
	String nativeAd1;
	String nativeAd2;
	private ImageView thumbnailView;
	private MediaController mediaController;
	private int videoDuration;
	private Bitmap thumbnailBitmap;
	private Drawable thumbnailDrawable;
	private FrameLayout videoLayout;
	private LinearLayout nativeAdContainer;
	LayoutInflater inflater;

	ArrayList<NativeAdItem> nativeAds = new ArrayList<NativeAdItem>();

	/**
	 * Builds a new InterstitialAd on every call and overwrites the field. Its listener only
	 * reloads on close; the done button may swap in a listener that also opens the share screen.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.inst_placement));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		// Reload a fresh interstitial once the current one is dismissed
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				super.onAdClosed();
			}
		});
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Closes this screen and returns to whatever started it.
	 */
	class BackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	/**
	 * Puts the screen into its playing state; CompletionListener and the lifecycle callbacks undo
	 * these three visibility changes.
	 */
	class PlayClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			startVideo();
			videoView.setVisibility(View.VISIBLE);
			thumbnailView.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_demo_with_nativead);

		loadInterstitialAd();

		// The pixel sizes size the video frame below: full width and height divided by 2.5, so a
		// 1920-pixel-tall screen gives a 768-pixel frame.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;

		context = VideoWithNativeAd.this;

		Intent myIntent = getIntent();
		if (myIntent != null) {

			filePath = myIntent.getStringExtra("filepath");
			nativeAd1 = myIntent.getStringExtra("nativeAd1");
			nativeAd2 = myIntent.getStringExtra("nativeAd2");

		} else {
			Toast.makeText(getApplicationContext(),
					"Something went wrong!!", Toast.LENGTH_LONG).show();
			finish();
		}

		doneButton = (ImageButton) findViewById(R.id.done_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		videoView = (VideoView) findViewById(R.id.videoView);
		thumbnailView = (ImageView) findViewById(R.id.thumbnailView);
		playButton = (ImageButton) findViewById(R.id.play);
		videoLayout = (FrameLayout) findViewById(R.id.videView_layout);
		videoLayout.getLayoutParams().width = screenWidth;
		videoLayout.getLayoutParams().height = (int) (screenHeight / 2.5);

		// hasConnectedNetwork counts any network in the CONNECTED state. Any exception here is
		// swallowed, so the native container may stay unbound.
		try {
			if (hasConnectedNetwork()) {
				initNativeAd();
			}

		} catch (Exception e) {
		}

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(filePath);
		// Duration metadata is in milliseconds and integer division truncates it to whole seconds,
		// so 95400 ms gives 95. An absent key gives 0.
		String duration = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		videoDuration = duration == null ? 0 : Integer.parseInt(duration) / 1000;
		// release() declares IOException from API 29 on.
		try {
			retriever.release();
		} catch (Exception e) {
		}

		// The MINI_KIND frame becomes the background of thumbnailView, which covers the VideoView
		// until play is tapped.
		thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath,
				MediaStore.Images.Thumbnails.MINI_KIND);
		thumbnailDrawable = new BitmapDrawable(thumbnailBitmap);
		thumbnailView.setBackgroundDrawable(thumbnailDrawable);

		videoView.setOnCompletionListener(new CompletionListener());

		playButton.setOnClickListener(new PlayClickListener());

		// When an ad is loaded, its listener is replaced so that closing it both reloads a new ad
		// and opens the share screen. Otherwise the share screen opens directly with the same two
		// extras.
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (interstitialAd.isLoaded()) {

					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							loadInterstitialAd();

							Intent intent = new Intent(
									getApplicationContext(),
									Videosharekit.class);
							intent.putExtra("filepath", filePath);
							intent.putExtra("nativeAd2", nativeAd2);
							startActivity(intent);
						}
					});
					interstitialAd.show();

				} else {

					Intent intent = new Intent(getApplicationContext(),
							Videosharekit.class);
					intent.putExtra("filepath", filePath);
					intent.putExtra("nativeAd2", nativeAd2);
					startActivity(intent);
				}
			}
		});

		backButton.setOnClickListener(new BackClickListener());

		// The native express view is kept in the field, so onDestroy destroys it.
		if (isNetworkAvailable()) {

			nativeAds = NativeAdItem.getItems();
			adView = (NativeExpressAdView) findViewById(R.id.adView);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Creates a new MediaController and sets the path again on every play, so each tap reopens the
	 * file.
	 */
	private void startVideo() {
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(filePath);
		videoView.start();
	}

	/**
	 * Returns to the thumbnail state when playback reaches the end.
	 */
	class CompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			videoView.setVisibility(View.INVISIBLE);
			thumbnailView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Walks every network the ConnectivityManager reports and returns true at the first CONNECTED
	 * one. A null manager, a null array or any exception gives false.
	 */
	public boolean hasConnectedNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] netInfoArray = cm.getAllNetworkInfo();
				if (netInfoArray != null) {
					for (NetworkInfo netInf : netInfoArray) {
						if (netInf.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Only looks up the container and an inflater; nothing is inflated or added here.
	 */
	void initNativeAd() {

		nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Shows the thumbnail and play button again unless the video is still playing when the screen
	 * returns.
	 */
	protected void onResume() {

		if (!videoView.isPlaying()) {
			videoView.setVisibility(View.INVISIBLE);
			thumbnailView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
		}

		super.onResume();

	}

	/**
	 * Pauses a running video and returns to the thumbnail state. A later tap on play goes through
	 * startVideo, which sets the path again.
	 */
	protected void onPause() {

		if (videoView.isPlaying()) {
			videoView.pause();
			videoView.setVisibility(View.INVISIBLE);
			thumbnailView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
		}

		super.onPause();
	}

	/**
	 * Only swaps the views when the video is still playing; it does not pause or stop playback
	 * itself.
	 */
	protected void onStop() {

		if (videoView.isPlaying()) {
			videoView.setVisibility(View.INVISIBLE);
			thumbnailView.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
		}

		super.onStop();
	}
}
