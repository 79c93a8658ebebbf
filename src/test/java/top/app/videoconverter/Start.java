package top.app.videoconverter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppListServer;

/**
 * The app's start (README: mvn -q test -Dtest=Start), with Robolectric as the phone: the app-list
 * stand-in starts, the launcher activity opens, and once its list is in, the names that the grid
 * shows are printed and the screen is drawn to target/selectivity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppListServer.start();
		Selectivity activity = Robolectric.buildActivity(Selectivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.adGrid);
		// Waits until every app has its child view, since the screen is drawn afterwards.
		Phone.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.appIcon);
			// Waits for each icon so the picture shows it.
			Phone.idleUntil(() -> icon.getDrawable() != null);
			System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.appName)).getText());
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Only the native graphics mode set on the class draws real pixels here.
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory; without a target folder this throws.
		try (FileOutputStream out = new FileOutputStream("target/selectivity.png")) {
			// PNG is lossless, so the quality value 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
