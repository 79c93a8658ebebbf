/*
 * Offers sharing for one video file, whose path and nativeAd2 value arrive as intent extras.
 * onCreate starts a media scan of the file, and the scanner callback stores the resulting content
 * Uri in scannedUri. The general share button sends that Uri from Android 6.0 on, and a plain file
 * Uri before it. A second button sends the file directly to the com.facebook.katana package, and
 * the save button only shows a message. All three buttons share one clickLocked flag, so a tap on
 * any of them blocks every button for one second. A banner and, when online, a native express ad
 * are loaded, and both are destroyed in onDestroy.
 */
package top.app.videoconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.NativeAdItem;

public class Videosharekit extends Activity {

	/**
	 * The lock is taken and its release posted before the network check, so an early return still
	 * unlocks after a second. Sending needs both install checks to pass.
	 */
	class FacebookClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!clickLocked) {
				clickLocked = true;
				v.postDelayed(new FacebookUnlocker(), 1000L);

				if (!hasNetwork()) {
					Toast.makeText(Videosharekit.this,
							"Please Check Internet Connection..",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (isAppInstalled("com.facebook.katana")) {
					Uri videoUri = Uri.fromFile(new File(filePath));
					if (isFacebookInstalled()) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
						shareIntent.setPackage("com.facebook.katana");
						startActivity(shareIntent);
					}
				} else {
					Toast.makeText(Videosharekit.this,
							"Please install Facebook App to share the video...",
							Toast.LENGTH_LONG).show();
				}

			}
		}

		class FacebookUnlocker implements Runnable {

			@Override
			public void run() {
				clickLocked = false;
			}

		}

	}

	/**
	 * Only shows a message and flips notSaved. The first tap reports saved and every later tap
	 * reports already saved; no file is touched here.
	 */
	class SaveClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!clickLocked) {
				clickLocked = true;
				v.postDelayed(new SaveUnlocker(), 1000L);

				if (notSaved) {
					Toast.makeText(getApplicationContext(),
							"Video saved to sdcard..", Toast.LENGTH_SHORT)
							.show();
					notSaved = false;
				} else {

					Toast.makeText(getApplicationContext(),
							"Video already saved to sdcard..",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		class SaveUnlocker implements Runnable {

			@Override
			public void run() {

				clickLocked = false;
			}

		}

	}

	/**
	 * Reads the application label and casts the CharSequence that loadLabel returns to String.
	 */
	public static String getAppName(Context context) {
		return (String) context.getApplicationInfo().loadLabel(
				context.getPackageManager());
	}

	/**
	 * Static, so the last Videosharekit instance created sets the values seen by every reader.
	 */
	public static int screenHeight;
	public static int screenWidth;
	ArrayList<NativeAdItem> nativeAds = new ArrayList<NativeAdItem>();
	private Context context;
	private List<String> paths;
	private String filePath;
	private String nativeAd2;
	DisplayMetrics displayMetrics;
	private ImageView shareButton;
	private ImageView saveButton;
	private ImageView facebookButton;
	private String packageName;
	private int activityResult = 0;
	private AdView adView;
	private NativeExpressAdView nativeAdView;
	boolean ready = false;
	// Set on a button tap and cleared a second later to ignore repeated taps
	private boolean clickLocked = false;
	private boolean notSaved = true;
	private String format = null;
	/**
	 * Volatile because the scanner callback writes it off the UI thread while share taps read it
	 * on the UI thread. It stays null until a scan completes, and a failed scan leaves it null.
	 */
	public volatile Uri scannedUri = null;

	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (nativeAdView != null) {
			nativeAdView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Uses the same shared lock as the other buttons, so a share tap also blocks save and the
	 * second share button for a second.
	 */
	class ShareClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (!clickLocked) {
				clickLocked = true;
				v.postDelayed(new ShareUnlocker(), 1000L);

				Uri videoUri = Uri.fromFile(new File(filePath));

				int sdk = android.os.Build.VERSION.SDK_INT;
				Intent intent;
				String applicationName = getAppName(context);
				try {

					if (!hasNetwork()) {
						Toast.makeText(Videosharekit.this,
								"Please Check Internet Connection..",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// From Android 6.0 on, the scanned content Uri is sent. A tap before the scan
					// finishes sends a null stream.
					if (sdk >= Build.VERSION_CODES.M) {
						intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
						intent.putExtra(Intent.EXTRA_STREAM, scannedUri);
						intent.putExtra(Intent.EXTRA_TEXT, "Enjoy the video.");

						// The chooser is given an empty title string.
						startActivity(Intent.createChooser(intent, ""));
					} else {
						intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
						intent.putExtra(Intent.EXTRA_STREAM, videoUri);
						intent.putExtra(Intent.EXTRA_TEXT, "Enjoy the video.");
						startActivity(Intent.createChooser(intent, ""));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		class ShareUnlocker implements Runnable {

			@Override
			public void run() {
				clickLocked = false;
			}

		}

	}

	/**
	 * Called from the scanner, not on the UI thread; a failed scan gives a null uri.
	 */
	class MediaScanListener implements
			MediaScannerConnection.OnScanCompletedListener {

		@Override
		public void onScanCompleted(String path, Uri uri) {

			System.out.println("------------------------------->"
					+ uri);
			scannedUri = uri;
		}

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		// context must be set here, before scanVideoFile passes it to MediaScannerConnection.
		this.context = Videosharekit.this;

		Intent myIntent = getIntent();
		if (myIntent != null) {

			filePath = myIntent.getStringExtra("filepath");
			nativeAd2 = myIntent.getStringExtra("nativeAd2");

			// Starts the asynchronous scan early, so scannedUri has the most time to arrive before
			// the share button is tapped.
			scanVideoFile();

		} else {
			Toast.makeText(Videosharekit.this, "No video selected to share.",
					Toast.LENGTH_SHORT).show();
		}

		setContentView(R.layout.videosharekit);

		// The banner loads unconditionally, with no network check.
		adView = (AdView) findViewById(R.id.adVieww);
		AdRequest req = new AdRequest.Builder().build();
		adView.loadAd(req);

		packageName = getApplicationContext().getPackageName();
		bindViews();

		paths = new ArrayList<String>();
		saveButton.setOnClickListener(new SaveClickListener());
		facebookButton.setOnClickListener(new FacebookClickListener());
		shareButton.setOnClickListener(new ShareClickListener());
		// The native express view has its own field; both views are destroyed in onDestroy.
		if (isNetworkAvailable()) {

			nativeAds = NativeAdItem.getItems();
			nativeAdView = (NativeExpressAdView) findViewById(R.id.adView);
			AdRequest request = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID").build();
			nativeAdView.loadAd(request);
		}

	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, so returnValue
	 * stays false.
	 */
	private boolean isFacebookInstalled() {
		boolean returnValue = false;
		try {
			PackageManager packageManager = getPackageManager();
			packageManager.getApplicationInfo("com.facebook.katana", 0);
			returnValue = true;
		} catch (PackageManager.NameNotFoundException e) {
			// return false if Facebook app is not installed in your device
		}
		return returnValue;
	}

	private void bindViews() {
		shareButton = (ImageView) findViewById(R.id.share);
		facebookButton = (ImageView) findViewById(R.id.facebook);
		saveButton = (ImageView) findViewById(R.id.save);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activityResult == 1) {

		}
	}

	/**
	 * Checks any package by name and reports absence through the NameNotFoundException path.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Any interface in the CONNECTED state counts, and every exception gives false. This is the
	 * check the buttons use, not isNetworkAvailable.
	 */
	private boolean hasNetwork() {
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
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * A null MIME array lets the scanner infer the type from the file extension. The listener
	 * fills scannedUri when the scan finishes.
	 */
	public void scanVideoFile() {

		File file = new File(filePath);
		MediaScannerConnection.scanFile(context, new String[] { file
				.toString() }, null, new MediaScanListener());

	}

}
