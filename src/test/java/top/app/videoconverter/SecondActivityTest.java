/*
 * Tests the converter screen end to end with the machine's ffmpeg. The tests cover the format
 * dialog and the background conversion behind its progress dialog. They also cover the player
 * screen the conversion opens, the media-scan broadcast, and each format's container as ffprobe
 * reads it. A failed conversion and the thumbnail with playback over it are tested too. open()
 * launches MainActivity first, so ffmpeg is in the cache dir where VideoConverter.init looks for
 * it.
 */
package top.app.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

	/** The converter screen as MainActivity opens it, after the launch that put ffmpeg in the cache. */
	static secondActivity open(String video) {
		Phone.grantStorage();
		// This launch copies ffmpeg to cache/ffmpeg, the path VideoConverter runs.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), secondActivity.class).putExtra("videoPath", video);
		return Robolectric.buildActivity(secondActivity.class, intent).setup().get();
	}

	/** Convert, the format at index (none when negative), OK: the format dialog. */
	static AlertDialog chooseFormat(secondActivity activity, int index) {
		activity.findViewById(R.id.extract_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (index >= 0) {
			// clickOnItem picks the format. With a negative index nothing is picked, and OK has no
			// choice to act on.
			shadowOf(dialog).clickOnItem(index);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted to the main looper, so the dialog's result and the task's
		// start take effect before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Waits for the conversion's progress dialog to close: the screen it opened, if any. */
	static Intent converted(secondActivity activity) throws Exception {
		// Taken right after OK, while the latest dialog is still the conversion's progress dialog.
		// It must be held, because later dialogs would replace it as the latest.
		Dialog progress = ShadowDialog.getLatestDialog();
		Phone.idleUntil(() -> !progress.isShowing());
		// Null when nothing was started, as after a failed conversion.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void convertsThroughTheFormatDialogAndOpensThePlayer() throws Exception {
		secondActivity activity = open(Phone.clip("trip.mp4"));
		// Index 3 is the mkv entry, which the ".mkv" ending and the matroska container below
		// confirm.
		AlertDialog formats = chooseFormat(activity, 3);

		assertFalse(formats.isShowing());
		// ProgressDialog is an AlertDialog, so after the format dialog closes the latest alert
		// dialog is the one saying "Converting...".
		assertEquals("Converting...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Intent next = converted(activity);
		String output = next.getStringExtra("videoPath");
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		// ConvertTask joins outputDir and outputName by plain concatenation. This match therefore
		// holds only when outputDir ends with a separator.
		assertEquals(new File(activity.outputDir, activity.outputName).getPath(), output);
		assertTrue(output.contains("/Video converter/") && output.endsWith(".mkv"));
		// probe() comma-joins values from the streams in order, so "video,audio" means exactly a
		// video stream followed by an audio stream.
		assertEquals("video,audio", Phone.probe(output).get("codec_type"));
		// The first broadcast is the scan that onPostExecute asks secondActivity for, on the new
		// file only.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(output, scan.getData().getPath());
	}

	@Test
	public void everyFormatConvertsToItsContainerWithVideoAndSound() throws Exception {
		secondActivity activity = open(Phone.clip("trip.mp4"));
		// The mp4 family shares one format name and tells itself apart by its brand.
		String[] containers = { "isom", "3gp6", "avi", "matroska,webm", "flv", "qt" };
		for (int i = 0; i < containers.length; i++) {
			// The same screen is reused, and each pass converts again through a new format dialog.
			chooseFormat(activity, i);
			Map<String, String> info = Phone.probe(converted(activity).getStringExtra("videoPath"));
			String format = info.get("format_name");
			// For example, mp4, 3gp and mov all have a format_name starting with "mov", so their
			// brands (isom, 3gp6, qt) tell them apart. trim() drops the padding a brand such as
			// "qt" carries.
			assertEquals(containers[i], format.startsWith("mov") ? info.get("TAG:major_brand").trim() : format);
			assertEquals("video,audio", info.get("codec_type"));
		}
	}

	@Test
	public void aFailedConversionSaysSoAndOpensNothing() throws Exception {
		File notVideo = new File(Files.createTempDirectory("clips").toFile(), "letter.mp4");
		// A text file with an .mp4 name. ffmpeg exits with a non-zero code, so run() returns
		// false.
		Files.write(notVideo.toPath(), "Dear friend".getBytes());
		secondActivity activity = open(notVideo.getPath());
		chooseFormat(activity, 0);

		assertNull(converted(activity));
		assertEquals("Conversion failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void okWithoutAFormatKeepsTheDialogAndCancelClosesIt() throws Exception {
		secondActivity activity = open(Phone.clip("trip.mp4"));
		AlertDialog formats = chooseFormat(activity, -1);

		assertTrue(formats.isShowing());
		// No second dialog was opened, and the one still showing is the same format dialog.
		assertSame(formats, ShadowAlertDialog.getLatestAlertDialog());
		formats.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancel's dismissal is only seen after the looper runs, so the test waits for it.
		Phone.idleUntil(() -> !formats.isShowing());
	}

	@Test
	public void showsTheThumbnailAndPlaysOverIt() throws Exception {
		String clip = Phone.clip("trip.mp4");
		Phone.decodes(clip);
		secondActivity activity = open(clip);
		ShadowVideoView player = shadowOf(activity.videoView);

		// At open the screen toasts its default format, mp4, and the text begins with a space.
		assertEquals(" selected Format is mp4", ShadowToast.getTextOfLatestToast());
		assertNotNull(((BitmapDrawable) activity.thumbnailView.getBackground()).getBitmap());
		// Play shows the video and hides the thumbnail and the button, the same swap that
		// PlayButtonListener makes. Completion swaps them back, the same way
		// PlaybackCompletionListener does.
		activity.videoButton.performClick();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(clip, player.getVideoPath());
		assertEquals(View.VISIBLE, activity.videoView.getVisibility());
		assertEquals(View.INVISIBLE, activity.thumbnailView.getVisibility());
		assertEquals(View.INVISIBLE, activity.videoButton.getVisibility());
		player.getOnCompletionListener().onCompletion(null);
		assertEquals(View.INVISIBLE, activity.videoView.getVisibility());
		assertEquals(View.VISIBLE, activity.thumbnailView.getVisibility());
		assertEquals(View.VISIBLE, activity.videoButton.getVisibility());
	}
}
