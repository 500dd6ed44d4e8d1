/*
 * One appointment order in a list, with doctor, hospital, visit and status fields. Sorting parses
 * completevisittime as a long and puts the newest first, and equality looks only at the id.
 */
package net.kk.finddoctor.user.bean;

/** 预约挂号 订单 */
public class SubscribeItem implements Comparable<SubscribeItem>{
    public long id;
    public String username;
    public String avatar;
    public String title;
    public int star;
    public String visitdate;
    public String visittime;
    public String statusdescription;
    public String deptname;
    public String hospitalname;
    public int price;
    public int cancelreason;
    
    public String goPay;
    
    public String doctorname;
    public int doctorstar;
    public int status;
    /**
     * 订单完成时间,用于对订单进行排序
     */
    public String completevisittime;  
     
    
	@Override
	public int compareTo(SubscribeItem another) {
		// Descending order: a later completevisittime sorts first; for example 200 against 100
		// returns -1. Both values must be numeric strings, because Long.valueOf throws
		// NumberFormatException otherwise.
		return Long.valueOf(completevisittime) < Long.valueOf(another.completevisittime) ? 1 : 
			(Long.valueOf(completevisittime).longValue() == Long.valueOf(another.completevisittime).longValue() ? 
					0 : -1);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof SubscribeItem) {
				// Two orders with the same id are equal whatever their other fields hold.
				return id == ((SubscribeItem) o).id;
			}else {
				return super.equals(o);
			}
		}else {
			return false;
		}
	}
}
