/*
 * Update-check response: data carries download url, version, an upgrade flag and description.
 */
package net.kk.finddoctor.user.bean;

/**
 * 更新数据Bean
 */
public class CheckUpdateBean extends BaseItem {
	public class Data {
		public String url;
		public String version;
		public boolean isupgrade;
		public String description;

	}

	public Data data;
}
