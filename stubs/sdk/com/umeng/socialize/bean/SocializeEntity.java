// Stand-in for the Umeng social SDK's SocializeEntity: only named by SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private SocializeEntity() {
	}
}
