package unnamed;

import java.util.ArrayList;

/**
 * Stand-in belonging to the ad service (no ad network here): the list of native ads, which nothing
 * fills.
 */
public class NativeAdItem {

	private static final ArrayList<NativeAdItem> items = new ArrayList<NativeAdItem>();

	public static ArrayList<NativeAdItem> getItems() {
		return items;
	}
}
