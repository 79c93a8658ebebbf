package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the library that unpacks an ffmpeg program for the phone: it copies this machine's
 * ffmpeg (Debian's package) to "ffmpeg" in the cache dir, executable, when it is not there.
 */
public class FfmpegLoader {

	public void load(Context context) {
		File target = new File(context.getCacheDir(), "ffmpeg");
		if (!target.exists()) {
			try {
				Files.copy(new File("/usr/bin/ffmpeg").toPath(), target.toPath());
				target.setExecutable(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
