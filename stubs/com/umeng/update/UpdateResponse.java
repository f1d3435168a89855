// Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK.
package com.umeng.update;

/**
 * Stand-in for Umeng update's UpdateResponse (com.umeng.update), which no registry serves: the
 * details of an available update, built from the release UmengUpdateAgent is told of.
 */
public class UpdateResponse {

	public boolean hasUpdate;
	public String version;
	public String updateLog;
	public String path;
}
