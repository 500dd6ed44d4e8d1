/*
 * Response data with a total count and a list of LocationItem entries.
 */
package net.kk.finddoctor.user.bean;

import java.util.ArrayList;

public class IndexDataBean extends BaseItem {
	public class Data {
		public int total;
		public ArrayList<LocationItem> list;
	}

	public Data data;
}
