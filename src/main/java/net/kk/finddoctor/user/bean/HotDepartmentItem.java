/*
 * Declares no fields or methods, so its instances carry no data.
 */
package net.kk.finddoctor.user.bean;

public class HotDepartmentItem {
}
