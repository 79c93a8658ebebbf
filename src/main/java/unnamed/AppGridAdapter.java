/*
 * Backs a grid view with a shared list of AppItem. Each cell shows the app's name, and Picasso
 * fetches its icon from the item's URL into the cell's image view. Cells that the grid hands back
 * are reused rather than inflated again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import top.app.videoconverter.R;

/**
 * One grid cell per app: its name, and its icon loaded from the icon URL.
 */
public class AppGridAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<AppItem> apps;

	/**
	 * The list is kept by reference, so any change to it shows in the grid once the grid is
	 * refreshed.
	 */
	public AppGridAdapter(Context context, ArrayList<AppItem> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the slot and not the app when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is inflated against the parent for its layout params but not attached, because
		// the grid attaches what getView returns.
		View cell = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.app_cell, parent, false);
		AppItem app = apps.get(position);
		((TextView) cell.findViewById(R.id.appName)).setText(app.getAppName());
		// Picasso loads in the background, and a new request into a reused cell's ImageView
		// replaces the one started for its previous app.
		Picasso.with(context).load(app.getIconUrl()).into((ImageView) cell.findViewById(R.id.appIcon));
		return cell;
	}
}
