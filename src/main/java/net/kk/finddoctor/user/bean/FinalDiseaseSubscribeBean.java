/*
 * Doctor detail response: data holds doctor, department and hospital fields, coordinates, price
 * and a schedule list of DiseaseSubscribeBean entries. BaseApplication keeps one instance through
 * setBean and getBean.
 */
package net.kk.finddoctor.user.bean;

import java.util.List;

public class FinalDiseaseSubscribeBean extends BaseItem {
	public class Data {
		public int id;
		public String avatar;
		public float star;
		public String doctorname;
		public int distance;
		public String title;
		public String deptname;
		public int hospitalid;
		public String hospitalname;
		public String address;
		public double latitude;
		public double longitude;
		public int outpatienttype;
		public int price;
		public List<DiseaseSubscribeBean> schedule;

		public int deptid;
	}

	public Data data;
}
