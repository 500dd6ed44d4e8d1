/*
 * Followed-doctors response outside BaseItem: data is a page of ItemList entries with counts and
 * an iscontinue flag. Each entry holds doctor, department and hospital names, a star value,
 * avatar, title, visit date and status.
 */
package net.kk.finddoctor.user.bean;

import java.util.ArrayList;

/** 我的关注 */
public class WatchDocBean {
	public int code;
	public Data data;
	public String message;
	public long servertime;

	public class Data {

		public ArrayList<ItemList> datalist;
		public int currentcount;
		public int totalcount;
		public boolean iscontinue;
	}
	public class ItemList{

		public int id;
		public String deptname;
		public String doctorname;
		public String hospitalname;
		public int star;
		public String avatar;
		public String title;
		public String visitdate;
		public int status;
	}
}
