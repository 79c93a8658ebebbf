/*
 * Tests the landing screen. Start opens the system video picker. A picked content Uri is resolved
 * through a fake media store to a file path, and the file is then checked by extension and by
 * decoding before the converter screen opens. Launch copies the machine's ffmpeg into the cache
 * once, guarded by a stored counter. The remaining tests cover Exit, the more-apps button, back
 * and the storage permission request.
 */
package top.app.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The phone's media store: the picked video's row, with the path and size columns. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself. pick() sets it before
		 * the result is delivered, and query reads it.
		 */
		static String picked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row, whatever its uri or projection, so PathResolver's
			// getString(0) reads the DATA path. A missing file would give a size of 0.
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE });
			row.addRow(new Object[] { picked, new File(picked).length() });
			return row;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks the file at path in the chooser that Start opened. */
	static MainActivity pick(String path, int result) throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MediaStoreProvider.picked = path;
		// Granted before the activity is built, so launch finds the storage permissions already
		// held.
		Phone.grantStorage();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.start).performClick();
		// The result is matched to the request Start made by passing back the same started intent,
		// which carries its request code.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), result,
				new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		return activity;
	}

	@Test
	public void startOpensTheVideoChooserWithAndWithoutAnAd() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View start = controller.get().findViewById(R.id.start);
		// Two taps: with the interstitial loaded at launch, and with the one its close loads.
		for (int tap = 0; tap < 2; tap++) {
			start.performClick();
			Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, chooser.getAction());
			assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, chooser.getData());
			assertEquals("video/*", chooser.getType());
			assertTrue(chooser.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false));
			// A tap disables Start until the screen resumes, so a second tap cannot open a second
			// chooser meanwhile.
			assertFalse(start.isEnabled());
			controller.pause().resume();
			assertTrue(start.isEnabled());
		}
	}

	@Test
	public void aPickedVideoOpensTheConverterScreen() throws Exception {
		// The upper-case .MP4 extension is expected to pass, so the extension check must not
		// depend on case.
		String clip = Phone.clip("holiday.MP4");
		// Without these decoder answers the clip would fail the decoding check, as notes.mp4 does
		// below.
		Phone.decodes(clip);
		Intent next = shadowOf(pick(clip, Activity.RESULT_OK)).getNextStartedActivity();

		assertEquals(secondActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(clip, next.getStringExtra("videoPath"));
	}

	@Test
	public void otherFormatsUndecodableFilesAndCancelledPicksOpenNothing() throws Exception {
		File dir = Files.createTempDirectory("picks").toFile();
		File webm = new File(dir, "talk.webm");
		File text = new File(dir, "notes.mp4");
		File empty = new File(dir, "empty.mp4");
		Files.write(webm.toPath(), "not checked".getBytes());
		Files.write(text.toPath(), "not a video".getBytes());
		Files.write(empty.toPath(), new byte[0]);

		// The webm file is rejected by its extension, which is why its contents do not matter.
		assertNull(shadowOf(pick(webm.getPath(), Activity.RESULT_OK)).getNextStartedActivity());
		assertEquals("Supports only mp4,3gp,mkv,flv,mov and avi formats..", ShadowToast.getTextOfLatestToast());
		// notes.mp4 passes the extension check but fails decoding, which gives the message ending
		// in "..".
		assertNull(shadowOf(pick(text.getPath(), Activity.RESULT_OK)).getNextStartedActivity());
		assertEquals("unsupported media file..", ShadowToast.getTextOfLatestToast());
		// The empty file is expected to get the same message without the dots.
		assertNull(shadowOf(pick(empty.getPath(), Activity.RESULT_OK)).getNextStartedActivity());
		assertEquals("unsupported media file", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick(text.getPath(), Activity.RESULT_CANCELED)).getNextStartedActivity());
		// Toasts accumulate across the four activities, and the cancelled pick adds none, so the
		// count stays at three.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void launchReplacesAStaleFfmpegCopyOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File ffmpeg = new File(app.getCacheDir(), "ffmpeg");
		// A stale cache file with no stored counter is what the first launch must overwrite.
		Files.write(ffmpeg.toPath(), "stale".getBytes());
		Robolectric.buildActivity(MainActivity.class).setup();

		// The copy is expected to have the same length as the machine's ffmpeg and to be
		// executable.
		assertEquals(new File("/usr/bin/ffmpeg").length(), ffmpeg.length());
		assertTrue(ffmpeg.canExecute());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("counter", 0));
		// With the counter stored, the next launch keeps the copy it finds.
		Files.write(ffmpeg.toPath(), "kept".getBytes());
		Robolectric.buildActivity(MainActivity.class).setup();
		// "kept" is 4 bytes, so the second launch, which finds the counter at 1, leaves the file
		// as it is.
		assertEquals(4, ffmpeg.length());
	}

	@Test
	public void exitClosesAndMoreAppsOpensThePublishersPageOnlyOnline() {
		Phone.grantStorage();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnExit).performClick();

		assertNull(shadowOf(activity).getNextStartedActivity());
		// Exit finishes the screen without starting any other.
		assertTrue(activity.isFinishing());
		activity.findViewById(R.id.btnOk).performClick();
		// With the network up, the more-apps button opens a store search for the publisher.
		assertEquals("market://search?q=pub:Example Publisher", shadowOf(activity).getNextStartedActivity().getDataString());
		// Both network checks are turned off, so the same tap now only shows the connection toast.
		Phone.offline();
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOpensTheLandingScreenAndStorageIsAskedFor() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Launch without the storage permissions asks for them, with request code 11.
		assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onBackPressed();
		// Back opens Selectivity instead of just closing the screen.
		assertEquals(Selectivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
