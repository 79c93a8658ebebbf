/*
 * Shows a square preview of the video named by the videoPath extra, plays it on demand, and
 * converts it to a format chosen in a dialog. onCreate sizes the layout, VideoView and thumbnail
 * to the screen width, creates the output folder, and wires the buttons. The play button and
 * completion handling are delegated to helper listeners, which receive this activity. Once a
 * format has been picked, OK starts a ConvertTask with this activity and the source path. The
 * pause, stop and resume callbacks reset the screen to its thumbnail state.
 */
package top.app.videoconverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import unnamed.ConvertTask;
import unnamed.PlayButtonListener;
import unnamed.PlaybackCompletionListener;
import unnamed.VideoConverter;

/*
 * Shows the thumbnail of the selected video, plays it on demand and lets
 * the user pick an output format to convert it to.
 */
public class secondActivity extends Activity {

	private RelativeLayout rootLayout;
	private Button extractButton;

	private AdView adView;

	public ImageView thumbnailView;
	public Context context;

	public VideoView videoView;
	public ImageButton videoButton;
	public String videoPath;

	/**
	 * The order must match the switch in showFormatDialog, where index 0 maps to ".mp4" and index
	 * 5 to ".mov".
	 */
	private String[] formats = { ".mp4", ".3gp", ".avi", ".mkv", ".flv",
			".mov" };

	/**
	 * Null until a format is picked in the dialog; because it is a field, a choice made in an
	 * earlier opening of the dialog remains set.
	 */
	public String selectedFormat;
	String videoFormat;
	public String outputName;
	public VideoConverter converter;
	public String outputDir;
	AlertDialog formatDialog;

	private int screenWidth;
	public int sdkVersion;

	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Every lookup needs setContentView to have run first, as it does in onCreate.
	 */
	private void bindViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.relativelayout);

		extractButton = (Button) findViewById(R.id.extract_btn);
		videoView = (VideoView) findViewById(R.id.ipVideoView);
		videoButton = (ImageButton) findViewById(R.id.btnVideo);
		thumbnailView = (ImageView) findViewById(R.id.thumbnailView);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.first);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;

		bindViews();

		// Layout, video and thumbnail are all made square at the screen width, so a
		// 1080-pixel-wide screen gives 1080 by 1080.
		rootLayout.getLayoutParams().height = screenWidth;
		rootLayout.getLayoutParams().width = screenWidth;
		rootLayout.setBackgroundColor(Color.parseColor("#000000"));

		videoView.getLayoutParams().width = screenWidth;
		videoView.getLayoutParams().height = screenWidth;
		thumbnailView.getLayoutParams().width = screenWidth;
		thumbnailView.getLayoutParams().height = screenWidth;

		context = secondActivity.this;
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		converter = new VideoConverter();
		// The converter is created once per activity and initialised with this activity as its
		// context.
		converter.init(context);

		Intent myIntent = getIntent();
		if (myIntent != null) {

			videoPath = myIntent.getStringExtra("videoPath");
		}

		// Takes the last three characters as the format, so "/sdcard/clip.mp4" gives "mp4". A path
		// shorter than three characters makes substring throw.
		int size = videoPath.length();
		Log.v("secondActivity", "videolenghth" + size);
		videoFormat = videoPath.substring(size - 3, size);

		Toast.makeText(getApplicationContext(),
				" selected Format is " + videoFormat, Toast.LENGTH_LONG).show();

		// The output path ends with a slash, so file names can be appended to it directly.
		outputDir = Environment.getExternalStorageDirectory().toString()
				+ "/Video converter" + "/";
		File folder = new File(outputDir);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// thumb stays null when thumbnail creation throws.
		Bitmap thumb = null;

		try {

			thumb = ThumbnailUtils.createVideoThumbnail(videoPath,
					MediaStore.Images.Thumbnails.MICRO_KIND);

		} catch (Exception e) {
			e.printStackTrace();
		}
		thumbnailView.setBackgroundDrawable(new BitmapDrawable(thumb));

		// The helper listener receives this activity, which exposes playVideo and the view fields
		// it may use.
		videoButton.setOnClickListener(new PlayButtonListener(this));

		extractButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showFormatDialog();
			}
		});

		videoView.setOnCompletionListener(new PlaybackCompletionListener(this));

	}

	/**
	 * Creates a new controller and sets the path on every call, so playback always reopens the
	 * file.
	 */
	public void playVideo() {

		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.setVideoPath(videoPath);
		videoView.start();
	}

	/**
	 * Asks the media scanner, by broadcast, to index the single file at path.
	 */
	public void scanFile(String path) {

		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(new File(path));
		i.setData(contentUri);
		sendBroadcast(i);
	}

	/**
	 * A new dialog is built on every call and stored in formatDialog.
	 */
	public void showFormatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Video Format");
		final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With nothing chosen, OK does nothing and the dialog stays open; once a format is
				// set, conversion starts and the dialog closes.
				if (selectedFormat != null) {
					new ConvertTask(secondActivity.this,
							videoPath).execute();
					dialog.dismiss();
				}
			}
		};
		// A button given to the builder would close the dialog after every click, so OK gets its
		// listener once the dialog shows.
		builder.setPositiveButton("Ok", null);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// The -1 shows no item checked, even when selectedFormat still holds an earlier choice.
		builder.setSingleChoiceItems(formats, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					selectedFormat = ".mp4";

					break;
				case 1:
					selectedFormat = ".3gp";
					break;

				case 2:
					selectedFormat = ".avi";
					break;

				case 3:
					selectedFormat = ".mkv";
					break;

				case 4:
					selectedFormat = ".flv";
					break;

				case 5:
					selectedFormat = ".mov";
					break;

				default:
					break;
				}
			}
		});

		formatDialog = builder.create();
		formatDialog.show();
		// getButton only returns the button after show, so this wiring must follow
		// formatDialog.show().
		formatDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okListener.onClick(formatDialog, AlertDialog.BUTTON_POSITIVE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Each return to the screen shows the thumbnail and play button with the VideoView hidden.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		thumbnailView.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.INVISIBLE);

		videoButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Pauses any playback and resets the views before the activity pauses.
	 */
	@Override
	protected void onPause() {

		videoView.pause();
		thumbnailView.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.INVISIBLE);

		videoButton.setVisibility(View.VISIBLE);

		super.onPause();

	}

	/**
	 * stopPlayback releases the player, so the next playVideo call must set the path again, which
	 * it does.
	 */
	@Override
	protected void onStop() {

		videoView.stopPlayback();
		thumbnailView.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.INVISIBLE);

		videoButton.setVisibility(View.VISIBLE);
		super.onStop();

	}

}
