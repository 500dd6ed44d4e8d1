/*
 * One named entry with a string id and a separate isSelected flag.
 */
package net.kk.finddoctor.user.bean;

public class DiseaseSubscribeBean {
	public String id;

	public boolean isSelected;
	public String name;
}
