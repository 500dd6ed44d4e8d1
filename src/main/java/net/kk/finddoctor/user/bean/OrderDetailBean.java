/*
 * Order detail response: data describes one order with patient, doctor, department and hospital
 * ids and names, hospital coordinates, price, visit time, and status with its text. Times arrive
 * as strings and stay unparsed here.
 */
package net.kk.finddoctor.user.bean;

/** 订单详情 */
public class OrderDetailBean extends BaseItem {
	public class Data {
		/**
		 * The order id is a long, unlike the int ids of patient, doctor and hospital.
		 */
		public long id;
		public int patientid;
		public int doctorid;
		public int outpatienttype;
		public int status;
		public String statusdescription;
		public String createtime;
		public String orderno;
		public String doctorname;
		public int deptid;
		public String deptname;
		public String hospitalname;
		public int hospitalid;
		public String hospitaladdress;
		public int price;
		public double hospitallongitude;
		public double hospitallatitude;
		public String visittime;
		public String takenoaddress;
		public String patientname;
		public String patientmobile;
		public String patientidcardno;
	}
	public Data data;
}
