/*
 * Robolectric tests for the Selectivity landing screen, each run against the local AppListServer.
 * A fresh app list is loaded per test, and launch waits for it before any test reads the grid. The
 * tests cover the grid's contents and taps, the offline notice, the next button and privacy page,
 * storage permission re-asking, and the two exit dialogs.
 */
package top.app.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import appserver.AppListServer;
import unnamed.AppItem;

@RunWith(RobolectricTestRunner.class)
public class SelectivityTest {

	@Before
	public void serveAppList() throws Exception {
		// start returns at once when the server already runs, so calling it before every test
		// binds port 80 only once per JVM.
		AppListServer.start();
		// Emptied so apps loaded by an earlier test cannot add to this test's grid.
		AppItem.getAppList().clear();
	}

	/** Launches the landing screen online, and waits for the app list (no loader outlives its test). */
	static Selectivity launch() throws Exception {
		Selectivity activity = Robolectric.buildActivity(Selectivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.adGrid);
		Phone.idleUntil(() -> grid.getAdapter() != null);
		// Without a measure and layout pass the grid creates no child views, and getChildAt would
		// return null.
		grid.measure(480, 800);
		grid.layout(0, 0, 480, 800);
		return activity;
	}

	@Test
	public void gridShowsThePublishersOtherAppsAndATapOpensTheMarket() throws Exception {
		Selectivity activity = launch();
		GridView grid = activity.appGrid;

		// apps.json minus the requester's own package leaves these three apps, in file order.
		assertEquals(3, grid.getAdapter().getCount());
		String[] names = { "Photo Editor", "Music Player", "Voice Recorder" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.appName)).getText());
			ImageView icon = grid.getChildAt(i).findViewById(R.id.appIcon);
			// Icons arrive after the names, so each one is awaited separately.
			Phone.idleUntil(() -> icon.getDrawable() != null);
		}
		// Position 1 is "Music Player", so the market link carries that app's package.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("market://details?id=com.examplepublisher.musicplayer",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSingleListedAppIgnoresTaps() throws Exception {
		// With storage already granted no permission request is started, so the next started
		// activity can only come from the tap.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Selectivity activity = launch();
		GridView grid = activity.appGrid;
		// The list is cut to one entry after loading, so a tap at position 0 must start nothing.
		activity.apps.subList(1, activity.apps.size()).clear();

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineShowsTheNoticeAndNoList() throws Exception {
		Phone.offline();
		Selectivity activity = Robolectric.buildActivity(Selectivity.class).setup().get();
		// Tasks run one after another: once this one has run, the loader has ended and posted its result.
		CountDownLatch loaderEnded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaderEnded::countDown);
		loaderEnded.await();
		// Runs the result that the loader posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.nointernet).getVisibility());
		// Offline, the grid never gets an adapter.
		assertNull(((GridView) activity.findViewById(R.id.adGrid)).getAdapter());
	}

	@Test
	public void nextBlinksAndOpensMainAndThePolicyOpensItsPage() throws Exception {
		Selectivity activity = launch();
		View next = activity.findViewById(R.id.skipImg);

		// The blink is an animation set on the view at launch.
		assertNotNull(next.getAnimation());
		assertTrue(next.performClick());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The handler ignores its view argument here, so null is enough.
		activity.privacy_policy(null);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http://privacy.example/"));
	}

	@Test
	public void storageIsAskedForAgainWhileRefusedUntilNeverToBeAsked() throws Exception {
		Selectivity activity = launch();
		String[] write = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		// 112 is the request code that the activity uses for storage.
		assertEquals(112, asked.requestCode);
		assertArrayEquals(write, asked.requestedPermissions);
		// Robolectric turns these extras into the permission callback, reporting the permission as
		// denied.
		Intent refused = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", write)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_DENIED });
		// With the rationale still allowed, a denial leads the activity to ask again, creating a
		// new request object.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], true);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, refused);
		assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
		// Refused with "don't ask again": the phone answers at once, and the app asks no more.
		asked = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write[0], false);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, refused);
		// The same request object means no new request was made.
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void backOnlineShowsTheExitDialogInTheAppsFont() throws Exception {
		Selectivity activity = launch();
		activity.onBackPressed();

		assertTrue(activity.dialog.isShowing());
		assertNotNull(activity.dialog.getCustomView().findViewById(R.id.adView));
		TextView exit = activity.dialog.getView().findViewById(R.id.exit);
		TextView cancel = activity.dialog.getView().findViewById(R.id.cancel);
		assertEquals("Exit", exit.getText());
		// A typeface other than the default shows the app's font was applied.
		assertNotSame(Typeface.DEFAULT, exit.getTypeface());
		assertTrue(cancel instanceof TypefaceUtil);
		cancel.performClick();
		assertFalse(activity.dialog.isShowing());
	}

	@Test
	public void backOfflineAsksToConfirm() throws Exception {
		Phone.offline();
		Selectivity activity = Robolectric.buildActivity(Selectivity.class).setup().get();
		activity.onBackPressed();

		MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertEquals("Video Converter", confirm.getTitleView().getText().toString());
		// Compared against the exact text the screen shows.
		assertEquals("Are you sure to dailog_exit ?", confirm.getContentView().getText().toString());
		assertEquals("Exit", confirm.getActionButton(DialogAction.POSITIVE).getText().toString());
		confirm.getActionButton(DialogAction.NEGATIVE).performClick();
		// Dismissal may be posted rather than immediate, so the main looper is idled until it
		// happens.
		Phone.idleUntil(() -> !confirm.isShowing());
	}
}
