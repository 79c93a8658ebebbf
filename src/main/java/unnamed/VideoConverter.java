package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program that FfmpegLoader put in the cache dir.
 */
public class VideoConverter {

	private static final String TAG = VideoConverter.class.getSimpleName();
	private File ffmpeg;

	public void init(Context context) {
		ffmpeg = new File(context.getCacheDir(), "ffmpeg");
	}

	/**
	 * Runs ffmpeg with these arguments and waits for it: true when it exits with 0.
	 */
	public boolean run(String... args) {
		List<String> command = new ArrayList<String>();
		command.add(ffmpeg.getPath());
		// -nostdin keeps ffmpeg from reading stdin, which nothing writes, so it never waits on
		// input.
		command.add("-nostdin");
		command.addAll(Arrays.asList(args));
		try {
			// stderr is merged into stdout so one reader drains both. An undrained pipe can fill
			// and stall ffmpeg.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line = output.readLine(); line != null; line = output.readLine()) {
				Log.v(TAG, line);
			}
			// Reached once the output ends. A nonzero exit or any exception gives false.
			return process.waitFor() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
