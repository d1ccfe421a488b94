// Stand-in for the quick-action menu library's ActionItem (net.londatiga.android), which is not
// served by any package repository: one row of a QuickAction popup.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}
}
