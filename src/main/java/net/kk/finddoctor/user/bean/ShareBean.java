/*
 * Share content of title, summary, image url and link, with no response envelope.
 */
package net.kk.finddoctor.user.bean;

/**
 * 
 * 分享 没有data
 * 
 */
public class ShareBean {
	public String title;
	public String summary;
	public String imgurl;
	public String href;
}
