// Stand-in for com.umeng.socialize.weixin.media.CircleShareContent of the Umeng social share SDK.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for Umeng social's CircleShareContent (com.umeng.socialize.weixin.media), which no
 * registry serves: content shared to WeChat moments.
 */
public class CircleShareContent extends BaseShareContent {
}
