/*
 * Start screen that leads on to MainActivity, shows a grid of other apps loaded from a remote
 * list, and confirms exit with a dialog. AppLoader fetches the list into the shared apps field on
 * a background thread, then fills the grid on the UI thread. With no network a notice view is
 * shown instead and the grid is not filled. Back opens an exit dialog, with a native ad when
 * online and a plain confirmation when offline; both exit paths end the process. The screen also
 * asks for write storage permission and preloads an interstitial ad.
 */
package top.app.videoconverter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppGridAdapter;
import unnamed.AppItem;

public class Selectivity extends AppCompatActivity {

	private static final String TAG = Selectivity.class.getSimpleName();
	private Context context;
	private DisplayMetrics metrics;
	private LayoutInflater inflater;
	GridView appGrid;
	boolean isLoading = false;
	MaterialDialog dialog;
	Animation blinkAnimation;
	Context appContext;

	/**
	 * First filled from AppItem.getAppList, then appended to by fetchAppList on the background
	 * thread; showApps and the item clicks read it afterwards.
	 */
	ArrayList<AppItem> apps = new ArrayList<AppItem>();
	String signatureHash = "";

	private InterstitialAd interstitialAd;
	public String adUnitId;

	boolean backPressedOnce = false;
	private final Runnable resetBackPressed = new Runnable() {
		@Override
		public void run() {
			backPressedOnce = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectivity);

		appContext = Selectivity.this;
		context = this;

		// Computed once when the screen is created.
		signatureHash = getAppSignatureHash();

		loadInterstitialAd();

		metrics = new DisplayMetrics();

		// Request code 112 must match onRequestPermissionsResult, which asks again while the
		// permission is still denied and the user has not chosen never to be asked.
		if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					112);
		}

		// Fills metrics with the display size and density.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (isNetworkAvailable()) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			apps = AppItem.getAppList();
		} else {
			View n = findViewById(R.id.nointernet);
			n.setVisibility(View.VISIBLE);
		}
		// Always executed; doInBackground checks the network again before fetching, so offline it
		// only runs showApps on the current list.
		new AppLoader().execute("");

		// Replaces the activity context with the application context; the online exit button
		// builds its Exiter intent from this value.
		appContext = getApplicationContext();

		blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.blink);

		View btn = findViewById(R.id.skipImg);

		// The skip view blinks from the moment the screen opens.
		btn.startAnimation(blinkAnimation);
	}

	public void privacy_policy(View v) {

		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://privacy.example/2017/02/privacy-policy-modified-on-2nd-febuary.html"));
		startActivity(browserIntent);

	}

	public void goNext(View v) {

		startActivity(new Intent(Selectivity.this, MainActivity.class));
	}

	/**
	 * For each signing certificate it takes the MD5 digest and Base64-encodes it; with several
	 * certificates, the last one wins. If anything throws, the empty key is returned.
	 */
	private String getAppSignatureHash() {
		String key = "";
		String current = null;

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);

			for (Signature hash : info.signatures) {

				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(hash.toByteArray());

				// Flag 0 is Base64.DEFAULT, which ends the text with a newline: a 16-byte digest
				// gives 24 characters plus "\n", and the trim below removes the newline.
				current = new String(Base64.encode(md.digest(), 0));
			}
			key = current.trim();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}

	class AppLoader extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			if (isNetworkAvailable())
				fetchAppList();
			// The result is always null; showApps works from the apps field and ignores it.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the grid can be touched here.
			showApps(result);
		}

		protected void showApps(String result) {

			// An empty list leaves the grid without an adapter.
			if (apps.size() > 0) {
				AppGridAdapter adapter = new AppGridAdapter(Selectivity.this, apps);
				appGrid = (GridView) findViewById(R.id.adGrid);
				appGrid.setAdapter(adapter);

				appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// A tap opens the store only when the list holds more than one app; the
						// market scheme is tried first, and the web page is opened when no app
						// handles it.
						if (apps.size() > 1) {
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ apps.get(position).getPackageName())));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id="
												+ apps.get(position).getPackageName())));
							}
						}

					}
				});
			}
		}
	}

	/**
	 * Posts the package name as the form field "pid" and parses the reply as JSON. Each object in
	 * its "app_list" array gives app_name, package_name and infinity_icon, which become an AppItem
	 * appended to apps. Errors are only printed, so items parsed before a failure stay in the
	 * list.
	 */
	public void fetchAppList() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(
					"http://apps.example/www/top_app.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("pid", getPackageName()));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpPost);

			} catch (IOException e) {
				e.printStackTrace();
			}
			String the_string_response = EntityUtils.toString(response
					.getEntity());
			Log.w("msg", the_string_response);
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(the_string_response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray jsonArray = json_data.getJSONArray("app_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject appData = jsonArray.getJSONObject(i);
				String app_name = appData.getString("app_name");
				String package_name = appData.getString("package_name");
				String icon_url = appData.getString("infinity_icon");

				AppItem app = new AppItem();
				app.setAppName(app_name);
				app.setPackageName(package_name);
				app.setIconUrl(icon_url);

				apps.add(app);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the client's connections are shut down even after an error.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case 112:
			// Asks again as long as WRITE_EXTERNAL_STORAGE is still denied and may be asked for.
			if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					&& ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						112);
			}
		}
	}
	
	/**
	 * Each call replaces the field with a new ad; the close listener reloads, so a fresh ad is
	 * requested after each one is shown.
	 */
	private void loadInterstitialAd() {
		adUnitId = getString(R.string.inst_placement);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(adUnitId);
		AdRequest ar = new AdRequest.Builder().build();
		interstitialAd.loadAd(ar);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				super.onAdClosed();
			}
		});
	}

	@Override
	public void onBackPressed() {

		// Online, the dialog uses the custom exit layout with a native ad; offline, it is a plain
		// confirmation built by the library.
		if (isNetworkAvailable()) {

			dialog = new MaterialDialog.Builder(
					Selectivity.this).customView(R.layout.dailog_exit, false).build();

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A transparent window background, so only the custom layout shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			NativeExpressAdView mAdView = (NativeExpressAdView) dialog.getCustomView().findViewById(
					R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			TextView exit = (TextView) dialog.getView().findViewById(R.id.exit);
			TextView cancel = (TextView) dialog.getView().findViewById(R.id.cancel);

			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Finishes the activity, removes the task on API 21 and above, moves the task
					// to the back, then kills the process and exits the VM.
					finish();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						finishAndRemoveTask();
					}
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);

					Intent remove = new Intent(appContext, Exiter.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(remove);
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the dialog and leaves the screen as it was.
					dialog.dismiss();
				}
			});

			dialog.show();

		} else {

			new MaterialDialog.Builder(this)
			.title(R.string.app_name)
			.content("Are you sure to dailog_exit ?")
			.positiveText("Exit")
			.negativeText(android.R.string.cancel)
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog,
						DialogAction which) {

					finish();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						finishAndRemoveTask();
					}
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);

					Intent remove = new Intent(Selectivity.this,
							Exiter.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(remove);
				}
			}).build().show();
		}

	}

	/**
	 * Only the active network is checked; a null result means no connection.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
