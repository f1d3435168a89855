// Stand-in for com.umeng.socialize.media.QZoneShareContent of the Umeng social share SDK.
package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's QZoneShareContent (com.umeng.socialize.media), which no registry
 * serves: content shared to QZone.
 */
public class QZoneShareContent extends BaseShareContent {
}
