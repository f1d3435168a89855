// Stand-in for com.umeng.socialize.bean.SocializeEntity of the Umeng social share SDK.
package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's SocializeEntity (com.umeng.socialize.bean), which no registry
 * serves: the shared item a share service works on, named by its descriptor.
 */
public class SocializeEntity {

	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		this.mDescriptor = descriptor;
	}
}
