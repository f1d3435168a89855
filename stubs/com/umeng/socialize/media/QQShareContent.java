// Stand-in for com.umeng.socialize.media.QQShareContent of the Umeng social share SDK.
package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's QQShareContent (com.umeng.socialize.media), which no registry
 * serves: content shared to QQ.
 */
public class QQShareContent extends BaseShareContent {
}
