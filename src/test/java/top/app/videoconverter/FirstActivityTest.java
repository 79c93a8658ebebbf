/*
 * Drives the player screen under Robolectric with real clips that Phone makes. The tests check
 * that playback starts at once and that touches on the video pause and resume it. They check that
 * the turn button re-encodes a copy, whose size ffprobe then reports. They also cover Share, Save
 * and a player error. Each test builds the activity through player(), which registers the
 * decoder's answers for the clip before the activity exists.
 */
package top.app.videoconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	/** The player as a finished conversion opens it, with the decoder's answers for the clip. */
	static ActivityController<FirstActivity> player(String clip) throws Exception {
		// Registered before the activity is built, so that anything the screen asks the retriever
		// for this path while it starts is already answered.
		Phone.decodes(clip);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class).putExtra("videoPath", clip);
		return Robolectric.buildActivity(FirstActivity.class, intent);
	}

	static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// One pointer at (1,1), with the same down and event time and no meta keys, is enough for
		// the view's touch handling.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	/** Save shows the button, a tap on it (down and up) turns the video: what ffprobe says of the copy. */
	static Map<String, String> fixRotation(String clip) throws Exception {
		FirstActivity activity = player(clip).setup().get();
		View button = activity.findViewById(R.id.btnVideo);
		// Save pauses the video and brings the button back, and only then does the button's tap
		// start the conversion.
		activity.findViewById(R.id.Save).performClick();
		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_UP);
		// The conversion runs on ConvertTask's background thread, so the loop turns the main
		// looper until its progress dialog exists. At that point the video has been restarted and
		// the button hidden.
		Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(ShadowVideoView.START, shadowOf((VideoView) activity.findViewById(R.id.ipVideoView)).getCurrentVideoState());
		assertEquals(View.GONE, button.getVisibility());

		// Turning the looper also delivers onPostExecute, which dismisses the dialog and starts
		// the preview. The intent can only be read after that.
		Phone.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		String copy = next.getStringExtra("filepath");
		assertEquals(VideoWithNativeAd.class.getName(), next.getComponent().getClassName());
		// For an input such as /tmp/clipsX/portrait.mp4, the copy is
		// /tmp/clipsX/portrait_<millis>.mp4: same folder, same extension, new name.
		assertEquals(new File(clip).getParent(), new File(copy).getParent());
		assertTrue(copy.endsWith(".mp4") && !copy.equals(clip));
		return Phone.probe(copy);
	}

	@Test
	public void playsAtOnceAndATouchOnTheVideoPausesAndResumes() throws Exception {
		String clip = Phone.clip("party.mp4");
		// Robolectric's VideoView stops counting as playing at resume(), where a phone's plays on,
		// so the touches come before it.
		FirstActivity activity = player(clip).create().get();
		VideoView video = activity.findViewById(R.id.ipVideoView);
		View button = activity.findViewById(R.id.btnVideo);

		assertEquals(clip, shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		// Each ACTION_DOWN toggles playback on its own, with no ACTION_UP needed. The first one
		// pauses and shows the button, and the second resumes and hides it.
		touch(video, MotionEvent.ACTION_DOWN);
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, button.getVisibility());
		touch(video, MotionEvent.ACTION_DOWN);
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void theButtonTurnsAVideoRotatedBy90() throws Exception {
		Map<String, String> copy = fixRotation(Phone.clip("portrait.mp4", "-metadata:s:v", "rotate=90"));

		// The 64x48 clip tagged with rotate=90 comes back 48x64. Its frames were turned, and
		// -noautorotate keeps ffmpeg from turning them a second time.
		assertEquals("48", copy.get("width"));
		assertEquals("64", copy.get("height"));
	}

	@Test
	public void theButtonCopiesAnyOtherRotationUnturned() throws Exception {
		// For 180 degrees the copy keeps the 64x48 frame size.
		Map<String, String> copy = fixRotation(Phone.clip("upsidedown.mp4", "-metadata:s:v", "rotate=180"));

		assertEquals("64", copy.get("width"));
		assertEquals("48", copy.get("height"));
	}

	@Test
	public void shareOpensTheShareScreenAndSavePauses() throws Exception {
		String clip = Phone.clip("party.mp4");
		FirstActivity activity = player(clip).setup().get();
		activity.findViewById(R.id.Share).performClick();

		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Videosharekit.class.getName(), share.getComponent().getClassName());
		assertEquals(clip, share.getStringExtra("filepath"));
		// After Share, Save still pauses the video and shows the turn button.
		activity.findViewById(R.id.Save).performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) activity.findViewById(R.id.ipVideoView)).getCurrentVideoState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnVideo).getVisibility());
	}

	@Test
	public void anUnplayableFileClosesTheScreen() throws Exception {
		FirstActivity activity = player(Phone.clip("party.mp4")).setup().get();
		// Calls the listener that the screen gave its VideoView directly, with what=1 and extra=0.
		// No player is needed, since null is passed.
		shadowOf((VideoView) activity.findViewById(R.id.ipVideoView)).getOnErrorListener().onError(null, 1, 0);

		assertEquals("unsupported media file", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
