/*
 * Holds app-wide state on the Application object. The bookmark list, search list and checked item
 * live in static fields, so every instance sees the same values, while the bookmark ids and the
 * stop flag are per-instance fields. Bookmark ids are loaded from the "settings" shared
 * preferences as a comma-separated list of integers.
 */
package ir.raltatro;

import android.app.Application;
import android.content.Context;

import ir.tordavex.RecordObject;

import java.util.ArrayList;

public class GlobalVariable extends Application {
	private int ayeID;
	private static String url;
	/**
	 * Static, so the list is shared process-wide; the setter replaces the reference rather than
	 * copying it.
	 */
	private static ArrayList<RecordObject> globBookmarkList = new ArrayList<RecordObject>();
	private static ArrayList<RecordObject> globSearchList;
	private static String path;
	private static int checkedItem;
	private Boolean stop = false;
	private ArrayList<Integer> globBookIds = new ArrayList<Integer>();
	
	public void setGlobBookmarkList(ArrayList<RecordObject> globBookmarkList) {
		GlobalVariable.globBookmarkList = globBookmarkList;
	}
	public void setGlobSearchList(ArrayList<RecordObject> globSearchList) {
		GlobalVariable.globSearchList = globSearchList;
	}
	public void setCheckedItem(int checkedItem) {
		GlobalVariable.checkedItem = checkedItem;
	}
	/**
	 * For example, "3, 12,40" becomes [3, 12, 40], since each piece is trimmed. An empty
	 * preference leaves the previous list in place, and an empty middle piece such as "3,,4"
	 * throws NumberFormatException.
	 */
	public void setGlobBookmarkIds() {
		String strBookIds = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE).getString("bookmark", "");
		if (strBookIds.length() > 0) {
			String[] straTmp = strBookIds.split(",");
			ArrayList<Integer> lstIds = new ArrayList<Integer>();
			for (String tmp : straTmp)
				lstIds.add(Integer.valueOf(tmp.trim()));
			globBookIds = lstIds;
		} else {
			return ;
		}
	}
	public ArrayList<Integer> getGlobBookmarkIds(){
		return globBookIds;
	}
	public ArrayList<RecordObject> getGlobBookmarkList() {
		return globBookmarkList;
	}
	/**
	 * Static, unlike the other getters, so it can be called without an Application instance.
	 */
	public static ArrayList<RecordObject> getGlobSearchList() {
		return globSearchList;
	}
	public int getCheckedItem() {
		return checkedItem;
	}
	
	public void setStopStatus(Boolean stop) {
		this.stop = stop;
	}
	public Boolean getStopStatus() {
		return this.stop;
	}
}
