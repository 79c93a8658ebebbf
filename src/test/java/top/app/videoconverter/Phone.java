package top.app.videoconverter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The phone's side in the tests: clips made with the machine's ffmpeg, the decoder's answers for
 * them taken from ffprobe, and the main looper run until a result shows.
 */
final class Phone {

	/** A 2 s clip with video and sound, 64x48 (below the micro thumbnail's size), copied with extra options. */
	static String clip(String name, String... extra) throws Exception {
		File dir = Files.createTempDirectory("clips").toFile();
		String made = new File(dir, "made.mp4").getPath();
		// Two lavfi inputs: a 64x48, 25 fps test pattern and a sine tone, both 2 s long. -shortest
		// ends the clip at the shorter stream.
		ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=64x48:rate=25", "-f", "lavfi", "-i", "sine=duration=2",
				"-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", made);
		// A stream copy keeps metadata, such as a rotation, that the encoder leaves out.
		List<String> copy = new ArrayList<String>(Arrays.asList("-i", made, "-c", "copy"));
		copy.addAll(Arrays.asList(extra));
		// The name's extension picks the container of the copy.
		copy.add(new File(dir, name).getPath());
		ffmpeg(copy.toArray(new String[0]));
		// Returns the path of the copy, which is the last argument.
		return copy.get(copy.size() - 1);
	}

	private static void ffmpeg(String... args) throws Exception {
		// -v error limits the log to errors; inheritIO shows them in the test output.
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error"));
		command.addAll(Arrays.asList(args));
		// A nonzero exit fails the test.
		assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
	}

	/** What ffprobe says of a file: format_name, TAG:major_brand, duration, and codec_type, width, height and rotation of its streams, comma-joined. */
	static Map<String, String> probe(String path) throws Exception {
		// default=nw=1 prints plain key=value lines with no section wrappers.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"format=format_name,duration:format_tags=major_brand:stream=codec_type,width,height:stream_side_data=rotation", "-of",
				"default=nw=1", path).start();
		Map<String, String> found = new HashMap<String, String>();
		for (String line : new String(p.getInputStream().readAllBytes()).split("\n")) {
			// Split only at the first =, so values that hold = stay whole.
			String[] pair = line.split("=", 2);
			if (pair.length == 2) {
				// Repeated keys join in stream order: a video then an audio stream gives
				// codec_type "video,audio".
				found.merge(pair[0], pair[1], (a, b) -> a + "," + b);
			}
		}
		// The output has been read to the end before waiting.
		p.waitFor();
		return found;
	}

	/** The decoder's answers for a real file: its metadata and a frame where the app asks for one. */
	static void decodes(String path) throws Exception {
		Map<String, String> info = probe(path);
		// Takes the first value of each list, which belongs to the video stream.
		String[] size = { info.get("width").split(",")[0], info.get("height").split(",")[0] };
		// Seconds to milliseconds, e.g. 2.0 s gives 2000.
		long ms = (long) (Double.parseDouble(info.get("duration")) * 1000);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		// No rotation side data counts as 0.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
				info.getOrDefault("rotation", "0"));
		Bitmap frame = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
		// Frame times are in microseconds: 1000 µs, and mid-clip, e.g. 2000 ms gives 1000000 µs.
		ShadowMediaMetadataRetriever.addFrame(path, 1000, frame);
		ShadowMediaMetadataRetriever.addFrame(path, ms * 1000 / 2, frame);
	}

	/** No network, for both of the app's checks: the active one and the list. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo then returns null, and the default network counts as inactive.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setDefaultNetworkActive(false);
	}

	/** Storage granted, as the user does when the landing screen asks. */
	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Runs the main looper, and the clock, until done says so (30 s at most). */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 100 ms of looper time. The real 20 ms sleep lets the ffmpeg thread
		// move on.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Fails the test when done never held.
		assertTrue(done.getAsBoolean());
	}
}
