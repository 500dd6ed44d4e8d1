/*
 * Response whose data is a single UsualPatient, plus BaseItem's common fields.
 */
package net.kk.finddoctor.user.bean;

public class GetDefaultPatient extends BaseItem {
	public UsualPatient data;

}
