package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path of a picked video.
 */
public class PathResolver {

	/**
	 * A file Uri's own path; for a content Uri, the media store's DATA column of its row, or null
	 * when there is no row.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Only DATA is asked for, so the path is column 0.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed even when reading throws.
			cursor.close();
		}
	}
}
