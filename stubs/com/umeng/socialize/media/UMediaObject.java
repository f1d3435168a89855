// Stand-in for com.umeng.socialize.media.UMediaObject of the Umeng social share SDK.
package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's UMediaObject (com.umeng.socialize.media), which no registry serves:
 * anything a share service can carry as its media.
 */
public interface UMediaObject {
}
