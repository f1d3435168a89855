package com.sytalor.im.sdk.image;

import com.sytalor.im.sdk.image3.ImageSizeUtil;

/**
 * 缓存key生成工具类
 */
public class CacheKeyUtils {

    /**
     * Only delegates; the key is whatever ImageSizeUtil.hash returns for url.
     */
    public static String cacheKey(String url) {
        return ImageSizeUtil.hash(url);
    }

}
