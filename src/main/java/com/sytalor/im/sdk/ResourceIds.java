package com.sytalor.im.sdk;

import com.sytalor.im.R;

/**
 * Resource ids used by the sdk packages (pull-to-refresh header, image handlers), as aliases of
 * the app's R fields with the same names.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class LayoutIds {
        public static final int pull_to_refresh_header = R.layout.pull_to_refresh_header;
    }

    public static final class ViewIds {
        public static final int content_container = R.id.content_container;
        public static final int title_text = R.id.title_text;
        public static final int subtitle_text = R.id.subtitle_text;
        public static final int arrow_image = R.id.arrow_image;
        public static final int progress_bar = R.id.progress_bar;
        public static final int up_arrow = R.id.up_arrow;
        public static final int down_arrow = R.id.down_arrow;
    }

    public static final class StringIds {
        public static final int pull_down_pull_label = R.string.pull_down_pull_label;
        public static final int pull_down_release_label = R.string.pull_down_release_label;
        public static final int pull_down_refreshing_label = R.string.pull_down_refreshing_label;
        public static final int pull_up_pull_label = R.string.pull_up_pull_label;
        public static final int pull_up_release_label = R.string.pull_up_release_label;
        public static final int pull_up_refreshing_label = R.string.pull_up_refreshing_label;
        public static final int last_updated_prefix = R.string.last_updated_prefix;
    }

    public static final class DrawableIds {
        public static final int pull_up_arrow = R.drawable.pull_up_arrow;
        public static final int pull_down_arrow = R.drawable.pull_down_arrow;
    }

    public static final class DimenIds {
        public static final int imageCornerRadius = R.dimen.imageCornerRadius;
        public static final int blurDownscale = R.dimen.blurDownscale;
        public static final int blurRadius = R.dimen.blurRadius;
    }
}
