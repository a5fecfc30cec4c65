/*
 * Holds one drawer row's title and icon resource id, which NavDrawerListAdapter reads through the
 * two getters; the constructor's position argument is not kept.
 */
package info.androidhive.slidingmenu.model;

/**
 * One row of the navigation drawer: its title and its icon.
 */
public class NavDrawerItem {

	private String title;
	private int icon;

	/**
	 * position is the item's place in the drawer, which MainActivity already knows; the row
	 * shows only the title and the icon.
	 */
	public NavDrawerItem(String title, int position, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
