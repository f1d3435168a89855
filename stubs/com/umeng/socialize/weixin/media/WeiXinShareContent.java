// Stand-in for com.umeng.socialize.weixin.media.WeiXinShareContent of the Umeng social share SDK.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for Umeng social's WeiXinShareContent (com.umeng.socialize.weixin.media), which no
 * registry serves: content shared to WeChat.
 */
public class WeiXinShareContent extends BaseShareContent {
}
