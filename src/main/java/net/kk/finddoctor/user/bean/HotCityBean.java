/*
 * Response whose data is a list of city id-name pairs.
 */
package net.kk.finddoctor.user.bean;

import java.util.ArrayList;

/** 热门城市 */
public class HotCityBean extends BaseItem {
	public class CityItem {
		public int id;
		public String name;
	}

	public ArrayList<CityItem> data;
}
