/*
 * Search response: data is a list of id-name items, plus code, message and time.
 */
package net.kk.finddoctor.user.bean;

import java.util.ArrayList;

public class SearchContentBean {
	public int code;
	public ArrayList<ItemList> data;

	public class ItemList {
		public int id;
		public String name;
	}

	public String message;
	public long servertime;
}
