/*
 * Home screen that picks a video from the media store and, once it passes the checks, opens
 * secondActivity with the video's file path. The start button may first show an interstitial ad
 * and picks only after the ad is closed. The click flag and the button's enabled state keep a
 * second picker from opening, and onResume resets both. onActivityResult checks, in order: the
 * request code and RESULT_OK, a non-null Uri, a non-zero size, a resolved path with an allowed
 * extension, and a frame that can be decoded. Any failure shows a toast. onCreate also removes a
 * stale cached ffmpeg file, asks for storage permissions and loads a native ad when a network is
 * up.
 */
package top.app.videoconverter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppItem;
import unnamed.FfmpegLoader;
import unnamed.PathResolver;

@SuppressWarnings({ "deprecation", "unused" })
public class MainActivity extends Activity implements View.OnClickListener {
	private Context ctx;
	private FfmpegLoader ffmpeg;
	private int width, height;
	// Compared with the stored "counter" preference in clearOldCache; raising this value makes the
	// next launch delete the cached ffmpeg file once.
	private int versionCounter = 1;
	private int sdkVersion;
	// True while a pick may start; pickVideo sets it false and onResume sets it back to true.
	private boolean click = true;
	private ImageButton startButton;
	private InterstitialAd mInterstitialAd;
	ArrayList<AppItem> appList = new ArrayList<AppItem>();
	public String selectedPath = "";
	// Must match the check in onActivityResult, which ignores results carrying any other code.
	private int requestCode = 100;
    // Size in bytes read from OpenableColumns.SIZE as an int; zero rejects the pick.
    int fileSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		// Runs before the click listener is set, because that listener calls
		// mInterstitialAd.isLoaded without a null check.
		loadInterstitialAd();
		ctx = MainActivity.this;
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		ffmpeg = new FfmpegLoader();

		try {
			// clearOldCache reads ctx for the cache directory, so ctx must be assigned first; any
			// exception is swallowed so the launch goes on.
			clearOldCache();
		} catch (Exception e) {
		}

		ffmpeg.load(ctx);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		startButton = (ImageButton) findViewById(R.id.start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When an interstitial is ready, picking waits until it is closed. This listener
				// replaces the one set in loadInterstitialAd, so it reloads the ad too.
				if(mInterstitialAd.isLoaded())
				{
				
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						loadInterstitialAd();
						pickVideo();
					}
				});
				mInterstitialAd.show();}
				else
					pickVideo();
			}
		});
		requestStoragePermissions();
		if (isNetworkAvailable()) {
			// The app list and the native ad are loaded only when a network is connected.
			appList = AppItem.getAppList();
			NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Null when no network is active, so this is true only when an active network reports
		// connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Deletes the cached ffmpeg file when the stored counter is older than versionCounter
	@SuppressWarnings("null")
	private void clearOldCache() {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Example: on a fresh install the stored counter is 0, which is less than 1, so the file
		// is deleted and 1 is stored; the next launch returns early. A stored value above
		// versionCounter changes nothing.
		int counter = preferences.getInt("counter", 0);
		if (counter == versionCounter)
			return;
		else if (counter < versionCounter) {
			File file = new File(ctx.getCacheDir(), "ffmpeg");

			if (file.exists()) {
				file.delete();
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("counter", versionCounter);
			// commit writes synchronously, so the new counter is stored before onCreate goes on.
			editor.commit();
		}
	}

	public void pickVideo() {

		if (click) {
			click = false;
			// Disabling the button blocks a second tap until onResume enables it again.
			startButton.setEnabled(click);
			Intent mediaChooser = new Intent(Intent.ACTION_PICK,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			// setType alone would clear the media store's Uri.
			mediaChooser.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				// EXTRA_LOCAL_ONLY exists from API 11 (HONEYCOMB); it asks the picker to offer
				// only videos stored on the device.
				mediaChooser.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			}
			startActivityForResult(mediaChooser, requestCode);
			click = false;

		}
	}

	@SuppressLint({ "NewApi", "Wakelock" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// A cancelled pick fails the RESULT_OK test and returns without any message.
			if (requestCode == this.requestCode && resultCode == RESULT_OK) {
				
				
				if (data!= null) {
					Uri sourceUri = data.getData();
					
					
					if (sourceUri != null) {

					    try {
					    	// A query error, such as a missing size column, ends up here; the user
					    	// sees a toast and nothing else runs.
					    	fileSize=getFileSize(sourceUri);
					      }
					    	
					    		catch (Exception e) {
					    			Log.i("D3","HII");
					    		 	Toast.makeText(this,
					    				 "unsupported media file", Toast.LENGTH_SHORT).show();
					    		 	return;
								 }
						}
					
					 
					 
				    if(fileSize==0 )
				    {
				    	Log.i("D3","HII2");
		    			Toast.makeText(this,
								 "unsupported media file", Toast.LENGTH_SHORT).show(); 
				    }
				    else if(sourceUri != null && fileSize!=0)
					{
				    	
				    	try
				    	{
						String tempPath = PathResolver.getPath(ctx, sourceUri);
						// Only all-lowercase or all-uppercase extensions match, so "clip.mp4" and
						// "clip.MP4" pass but "clip.Mp4" is rejected.
						if (tempPath != null
								&& (tempPath.endsWith(".mp4")
										|| tempPath.endsWith(".avi")
										|| tempPath.endsWith(".3gp")
										|| tempPath.endsWith(".mkv")
										|| tempPath.endsWith(".flv")
										|| tempPath.endsWith(".mov")
										|| tempPath.endsWith(".MP4")
										|| tempPath.endsWith(".AVI")
										|| tempPath.endsWith(".3GP")
										|| tempPath.endsWith(".MKV")
										|| tempPath.endsWith(".FLV") || tempPath
											.endsWith(".MOV"))) {
							try {
								MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
								Log.i("D3","HII");
								mediaMetadataRetriever.setDataSource(tempPath);
								Log.i("D3","Hello");
								// The time is in microseconds, so 1000 asks for a frame near 1 ms;
								// a null frame means the file could not be decoded.
								Bitmap b=mediaMetadataRetriever.getFrameAtTime(1000);
								mediaMetadataRetriever.release();
								if(b!= null)
								{
									Intent i = new Intent(MainActivity.this,
											secondActivity.class);
									// The next screen reads the path from the "videoPath" extra.
									i.putExtra("videoPath", tempPath);
									startActivity(i);
								}
								else 
									Toast.makeText(this,
											"unsupported media file..", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(this,
										"unsupported media file..", Toast.LENGTH_SHORT).show();
							}

						} else
							Toast.makeText(
									this,
									"Supports only mp4,3gp,mkv,flv,mov and avi formats..",
									Toast.LENGTH_SHORT).show();
				    
				    }
				    	
				    	
				    	
				    	catch (Throwable throwable) {
				    		Toast.makeText(this,
									 "unsupported media file", Toast.LENGTH_SHORT).show();
					}
				    
					}
					
				
				    else
				    {
				    	Toast.makeText(this,
								 "unsupported media file", Toast.LENGTH_SHORT).show();
				    }
					
				}
			    else
			    {
			    	Toast.makeText(this,
							 "unsupported media file", Toast.LENGTH_SHORT).show();
			    }
			} 
		}
	
	
	// Queries the content provider for the Uri, moves to the first row and reads the SIZE column
	// as an int.
	public int getFileSize(Uri uri) {

	    Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
	    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
	    returnCursor.moveToFirst();
	    int size = returnCursor.getInt(sizeIndex);
	    returnCursor.close();
	    return size;
	}
	
	@Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 

    }
        return super.onKeyDown(keyCode, event);
}
	
	@Override
	public void onBackPressed() {

	 // Opens Selectivity first; super.onBackPressed then finishes this activity.
	 startActivity(new Intent(MainActivity.this,Selectivity.class));
	 

		super.onBackPressed();

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		
			

		case R.id.btnExit:

			finish();

			break;

		case R.id.btnOk:

			 // The store search opens first, and the activity finishes whether or not it opened.
			 openMarketLink("market://search?q=pub:Example Publisher");

			 finish();

			break;

		}

	}

	
	private void loadInterstitialAd() {
		
		// Each call makes a new InterstitialAd and replaces the field; its close listener calls
		// this method again so an ad is ready for the next tap.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.inst_placement));
		AdRequest ar = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(ar);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				super.onAdClosed();
			}
		});
	}

	private void openMarketLink(String query) {

		
		// Uses isInternetConnected, which scans every network, not just the active one as
		// isNetworkAvailable does.
		if (isInternetConnected()) {

			try {

				Intent rateIntent = new Intent(Intent.ACTION_VIEW);

				rateIntent.setData(Uri.parse(query));

				// If no app can handle the Uri, the exception is swallowed and nothing happens.
				startActivity(rateIntent);

			} catch (Exception e) {

			}

		} else {

			Toast.makeText(MainActivity.this,

					"Please Check Internet Connection..", Toast.LENGTH_SHORT)

					.show();

		}

	}

	// Returns true on the first network in CONNECTED state, and false when none is connected or
	// the lookup throws.
	private boolean isInternetConnected() {

		try {

			ConnectivityManager connManager = (ConnectivityManager) getSystemService(

					Context.CONNECTIVITY_SERVICE);

			NetworkInfo[] netInfo = null;

			if (connManager != null) {

				netInfo = connManager.getAllNetworkInfo();

				if (netInfo != null) {

					for (NetworkInfo ni : netInfo) {

						if (ni.getState() == NetworkInfo.State.CONNECTED) {

							return true;

						}

					}

				}

			}

		} catch (Exception e) {

			return false;

		}

		return false;

	}
	@Override
	protected void onResume() {
		// Re-enables picking once the picker or the next screen returns here.
		startButton.setEnabled(true);
		click = true;
		super.onResume();
	}
	
	private void requestStoragePermissions() {
		String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
		try {
			// Both permissions are requested together when either one is missing; the code 11 is
			// checked in onRequestPermissionsResult.
			if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, 11);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 11) {
			if (grantResults.length == 2
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			} else {
			}

		}
	}
	
}
