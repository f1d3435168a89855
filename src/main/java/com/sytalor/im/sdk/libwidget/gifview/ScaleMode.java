package com.sytalor.im.sdk.libwidget.gifview;

/**
 * How a GifView sizes itself. The GIF frame is then placed inside by the view's ScaleType.
 */
public enum ScaleMode
{
    /**
     * The view measures to the GIF's own size, within what its parent allows.
     */
    ORIGINAL,

    /**
     * The view takes all the space its parent offers.
     */
    COVER
}
