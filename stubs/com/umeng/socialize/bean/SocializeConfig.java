// Stand-in for com.umeng.socialize.bean.SocializeConfig of the Umeng social share SDK.
package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's SocializeConfig (com.umeng.socialize.bean), which no registry
 * serves: a share service's settings. Only the location switch is used; nothing here reads a
 * location either way.
 */
public class SocializeConfig {

	private boolean defaultShareLocation = true;

	public void setDefaultShareLocation(boolean shareLocation) {
		this.defaultShareLocation = shareLocation;
	}
}
