package com.sytalor.im.pageindicator;

/**
 * 用于提供tab项的icon
 */
public interface IndicatorIconProvider {
    int getCount();

    /**
     * @param position 位置
     * @return icon resource id,
     *         zero for no icon
     */
    int getIconResId(int position);
}
