/*
 * Paged frequent-patient response: a UsualPatient list, current and total counts, and an
 * iscontinue flag.
 */
package net.kk.finddoctor.user.bean;

import java.util.List;

public class FinalUsualPatient extends BaseItem {
	public class UsualPatientBean {
		public List<UsualPatient> datalist;
		public int currentcount;
		public int totalcount;
		public boolean iscontinue;
	}

	public UsualPatientBean data;
}
