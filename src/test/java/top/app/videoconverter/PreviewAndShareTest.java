/*
 * Tests the preview screen and the share screen, each built with a "filepath" extra the way
 * earlier screens start them. The preview sizes its video frame to the display width, shows a
 * thumbnail and plays over it, bringing the thumbnail back at completion; Done leads on to
 * sharing. The share screen scans the file into the media store and shares the scanned uri through
 * a chooser. It reports saving, and sends the file Uri to one app only when that app is installed
 * and the device is online.
 */
package top.app.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PreviewAndShareTest {

	/** The share screen as the preview's Done or the player's Share opens it. */
	static Videosharekit share(String clip) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Videosharekit.class).putExtra("filepath", clip);
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready for clicks.
		return Robolectric.buildActivity(Videosharekit.class, intent).setup().get();
	}

	/** The preview as a finished conversion opens it. */
	static VideoWithNativeAd preview(String clip) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWithNativeAd.class).putExtra("filepath", clip);
		return Robolectric.buildActivity(VideoWithNativeAd.class, intent).setup().get();
	}

	static void waitASecond() {
		// Moves the main looper's clock on by a second. The screen ignores a second tap that comes
		// within a second of the first, and this lets the next tap through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void previewPlaysOverTheThumbnailAndDoneOpensTheShareScreen() throws Exception {
		String clip = Phone.clip("final.mp4");
		Phone.decodes(clip);
		VideoWithNativeAd activity = preview(clip);
		VideoView video = activity.findViewById(R.id.videoView);
		View thumbnail = activity.findViewById(R.id.thumbnailView);
		View play = activity.findViewById(R.id.play);

		// The frame around the video is expected to take the full display width.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
				activity.findViewById(R.id.videView_layout).getLayoutParams().width);
		// The thumbnail is expected to come from a frame that Phone.decodes registered for this
		// path.
		assertNotNull(((BitmapDrawable) thumbnail.getBackground()).getBitmap());
		play.performClick();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(clip, shadowOf(video).getVideoPath());
		assertEquals(View.INVISIBLE, thumbnail.getVisibility());
		assertEquals(View.INVISIBLE, play.getVisibility());
		// The completion listener is called directly with a null player, which stands for the end
		// of playback.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		assertEquals(View.VISIBLE, play.getVisibility());
		// Done twice: with the interstitial loaded at start, and with the one its close loads.
		for (int done = 0; done < 2; done++) {
			activity.findViewById(R.id.done_btn).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(Videosharekit.class.getName(), next.getComponent().getClassName());
			assertEquals(clip, next.getStringExtra("filepath"));
		}
		activity.findViewById(R.id.back_btn).performClick();
		// Back only finishes the preview.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void previewOpensAVideoWithoutADuration() throws Exception {
		// No decodes() call, so the retriever has no duration or frames for this clip, and the
		// preview must still load it for playback.
		String clip = Phone.clip("final.mp4");
		VideoWithNativeAd activity = preview(clip);
		activity.findViewById(R.id.play).performClick();

		assertEquals(clip, shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());
	}

	@Test
	public void shareSendsTheScannedVideoThroughAChooser() throws Exception {
		String clip = Phone.clip("final.mp4");
		Videosharekit activity = share(clip);
		Uri scanned = Uri.parse("content://media/external/video/media/12");

		// The share screen hands its file to the media scanner as soon as it opens.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip));
		// A failed scan gives no uri.
		activity.new MediaScanListener().onScanCompleted(clip, null);
		assertNull(activity.scannedUri);
		// A successful scan stores its uri. Share then sends that uri, not the file path, as
		// EXTRA_STREAM.
		activity.new MediaScanListener().onScanCompleted(clip, scanned);
		activity.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals("Video Converter", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Enjoy the video.", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(scanned, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveSaysSavedOnceThenAlreadySavedAndIgnoresATapWithinASecond() throws Exception {
		View save = share(Phone.clip("final.mp4")).findViewById(R.id.save);
		save.performClick();

		assertEquals("Video saved to sdcard..", ShadowToast.getTextOfLatestToast());
		// This second tap comes in the same instant, so it is ignored and the toast count stays at
		// 1.
		save.performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		waitASecond();
		save.performClick();
		// After a second the tap counts again, and the file is reported as already saved.
		assertEquals("Video already saved to sdcard..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookGetsTheFileOnlyWhenInstalled() throws Exception {
		String clip = Phone.clip("final.mp4");
		Videosharekit activity = share(clip);
		View facebook = activity.findViewById(R.id.facebook);
		// Before the package is installed, the tap only asks for the app to be installed.
		facebook.performClick();

		assertEquals("Please install Facebook App to share the video...", ShadowToast.getTextOfLatestToast());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		// The package manager needs applicationInfo to list the package as installed.
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		shadowOf(activity.getPackageManager()).installPackage(app);
		// Without this wait the second tap would fall within the one-second guard and be dropped.
		waitASecond();
		facebook.performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		// This app gets a file Uri built from the path, not the scanned content uri.
		assertEquals(Uri.fromFile(new File(clip)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void offlineShareAndFacebookAskForTheInternet() throws Exception {
		// Both network checks are turned off before the screen is built.
		Phone.offline();
		Videosharekit activity = share(Phone.clip("final.mp4"));
		activity.findViewById(R.id.share).performClick();

		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
		waitASecond();
		activity.findViewById(R.id.facebook).performClick();
		// Two toasts, one per button, and no intent shows that neither button started anything
		// while offline.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
