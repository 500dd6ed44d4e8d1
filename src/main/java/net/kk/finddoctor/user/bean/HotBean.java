/*
 * Hot-list response: data holds department and disease lists, both made of DeptItem id-name pairs.
 */
package net.kk.finddoctor.user.bean;

import java.util.ArrayList;

/** 热门 */
public class HotBean extends BaseItem {
	public class Data {
		public ArrayList<DeptItem> deptlist;
		public ArrayList<DeptItem> diseaselist;
	}

	public class DeptItem {
		public int id;
		public String name;
	}

	public Data data;
}
