// Stand-in for com.umeng.socialize.controller.listener.SocializeListeners of the Umeng social share SDK.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for Umeng social's SocializeListeners (com.umeng.socialize.controller.listener), which
 * no registry serves.
 */
public class SocializeListeners {

	/**
	 * Told when a share starts and how it ended: 200 is success, anything else an SDK status code.
	 */
	public interface SnsPostListener {

		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
