package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.app.videoconverter.FirstActivity;
import top.app.videoconverter.VideoWithNativeAd;
import top.app.videoconverter.secondActivity;

/**
 * Runs ffmpeg off the main thread behind a "Converting..." progress dialog, then opens the next
 * screen with the new file. Video is encoded with libx264 and sound with aac, which all six
 * containers take.
 */
@SuppressWarnings("deprecation")
public class ConvertTask extends AsyncTask<Void, Void, Boolean> {

	private final Activity activity;
	private final VideoConverter converter;
	private final String input;
	private final String filter;
	private final String output;
	private final Intent next;
	private ProgressDialog progress;

	/**
	 * Converts videoPath to the chosen format, into the output folder under a new name, and opens
	 * FirstActivity with it.
	 */
	public ConvertTask(secondActivity activity, String videoPath) {
		this.activity = activity;
		// The converter is shared with the screen and must already have had init called, since run
		// needs its ffmpeg path.
		converter = activity.converter;
		input = videoPath;
		// An empty filter makes doInBackground add neither -noautorotate nor -vf.
		filter = "";
		// Sets the screen's outputName too; selectedFormat holds the dot and extension, e.g.
		// video_123.mkv.
		activity.outputName = "video_" + System.currentTimeMillis() + activity.selectedFormat;
		// Joined without a separator, so outputDir must end with one.
		output = activity.outputDir + activity.outputName;
		next = new Intent(activity, FirstActivity.class).putExtra("videoPath", output);
	}

	/**
	 * Re-encodes the player's video through the video filter, when there is one, into a new file
	 * beside it with the same extension, and opens VideoWithNativeAd with it.
	 */
	public ConvertTask(FirstActivity activity, String filter) {
		this.activity = activity;
		converter = new VideoConverter();
		converter.init(activity);
		input = activity.videoPath;
		this.filter = filter;
		// The path needs a dot. With none, lastIndexOf gives -1 and substring throws.
		int dot = input.lastIndexOf('.');
		// /x/clip.mp4 becomes /x/clip_123.mp4: beside the input, with the same extension.
		output = input.substring(0, dot) + "_" + System.currentTimeMillis() + input.substring(dot);
		next = new Intent(activity, VideoWithNativeAd.class).putExtra("filepath", output);
	}

	@Override
	protected void onPreExecute() {
		// Indeterminate and not cancelable, so the screen waits until ffmpeg ends.
		progress = ProgressDialog.show(activity, null, "Converting...", true, false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// -y overwrites an existing output without asking.
		List<String> args = new ArrayList<String>(Arrays.asList("-y", "-i", input));
		if (!filter.isEmpty()) {
			// The filter turns the frames itself, so ffmpeg does not turn them by the metadata too
			// (an input option: it goes before -i).
			args.add(0, "-noautorotate");
			args.addAll(Arrays.asList("-vf", filter));
		}
		// The output path must stay last, because ffmpeg takes the trailing argument as the output
		// file.
		args.addAll(Arrays.asList("-c:v", "libx264", "-c:a", "aac", output));
		return converter.run(args.toArray(new String[0]));
	}

	@Override
	protected void onPostExecute(Boolean converted) {
		// Dismissed on both outcomes, before the next screen or the toast.
		progress.dismiss();
		if (converted) {
			// Only the format conversion goes to the media scanner, not the filtered copy.
			if (activity instanceof secondActivity) {
				((secondActivity) activity).scanFile(output);
			}
			activity.startActivity(next);
		} else {
			Toast.makeText(activity, "Conversion failed", Toast.LENGTH_SHORT).show();
		}
	}
}
