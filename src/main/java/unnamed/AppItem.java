package unnamed;

import java.util.ArrayList;

/**
 * One app of the publisher's list, as the app-list server sends it.
 */
public class AppItem {

	/**
	 * Static, so the list lives as long as the process; nothing here removes entries.
	 */
	private static final ArrayList<AppItem> appList = new ArrayList<AppItem>();

	/**
	 * These fields stay null until their setters run.
	 */
	private String appName;
	private String packageName;
	private String iconUrl;

	/**
	 * The one list that all screens share; the landing screen's loader adds the fetched apps.
	 */
	public static ArrayList<AppItem> getAppList() {
		return appList;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
