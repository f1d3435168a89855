/*
 * Renders the pull-to-refresh indicator used as a list header or footer: a title, an optional
 * subtitle, a flipping arrow and a progress bar, all inflated from one shared layout. The owner
 * drives it through state calls as a drag goes on. reset shows the pull label with the arrow,
 * pullToRelease and releaseToPull swap the label and rotate the arrow, and showRefreshing swaps
 * the arrow for the progress bar. The three label setters only store text in fields, so a new
 * label appears on screen at the next state call that reads it.
 */
package com.sytalor.im.sdk.libwidget.pulltorefresh.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalor.im.sdk.ResourceIds;

/**
 * 加载布局内容
 */
public class LoadingLayout
        extends FrameLayout
{

    /**
     * Length in milliseconds of each arrow flip; both rotations use it, so a flip and its reversal
     * take the same time.
     */
    static final int ANIMATION_DURATION = 150;

    private final ViewGroup contentContainer;
    private final TextView titleText;
    private final TextView subtitleText;
    private final ImageView arrowImage;
    private final ProgressBar progressBar;
    private final ImageView upArrow;
    private final ImageView downArrow;

    /**
     * Two rotations about the arrow's centre: one turns it from 0 to -180 degrees when the drag
     * passes the release point, the other turns it back; fill-after keeps the arrow at its end
     * angle once each finishes.
     */
    private final Animation flipToReleaseAnimation;
    private final Animation flipToPullAnimation;

    /**
     * Labels kept per instance so a header and a footer can show different text; reset,
     * pullToRelease, releaseToPull and showRefreshing read them when they run.
     */
    private String releaseLabel;
    private String pullLabel;
    private String refreshingLabel;

    /**
     * Inflation constructor: builds the same children as the mode constructor, but takes the
     * pull-down labels from resources and always shows the down arrow.
     */
    public LoadingLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // Inflating with this frame as root makes it the parent of the layout's views, and the
        // lookups below search that tree by id.
        final ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.pull_to_refresh_header, this);
        contentContainer = (ViewGroup) root.findViewById(ResourceIds.ViewIds.content_container);
        titleText = (TextView) root.findViewById(ResourceIds.ViewIds.title_text);
        subtitleText = (TextView) root.findViewById(ResourceIds.ViewIds.subtitle_text);
        arrowImage = (ImageView) root.findViewById(ResourceIds.ViewIds.arrow_image);
        progressBar = (ProgressBar) root.findViewById(ResourceIds.ViewIds.progress_bar);
        upArrow = (ImageView) root.findViewById(ResourceIds.ViewIds.up_arrow);
        downArrow = (ImageView) root.findViewById(ResourceIds.ViewIds.down_arrow);

        // Load Animations used to flip the arrow image
        final LinearInterpolator interpolator = new LinearInterpolator();

        // The pivot sits at 0.5 of the arrow's own width and height, so the arrow spins in place
        // instead of swinging around a corner.
        flipToReleaseAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipToReleaseAnimation.setInterpolator(interpolator);
        flipToReleaseAnimation.setDuration(ANIMATION_DURATION);
        flipToReleaseAnimation.setFillAfter(true);

        flipToPullAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipToPullAnimation.setInterpolator(interpolator);
        flipToPullAnimation.setDuration(ANIMATION_DURATION);
        flipToPullAnimation.setFillAfter(true);

        releaseLabel = context.getString(ResourceIds.StringIds.pull_down_release_label);
        pullLabel = context.getString(ResourceIds.StringIds.pull_down_pull_label);
        refreshingLabel = context.getString(ResourceIds.StringIds.pull_down_refreshing_label);

        // Inflated from XML the layout always uses the pull-down (1) arrow
        switch (1)
        {
            case 2:
                upArrow.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(ResourceIds.DrawableIds.pull_up_arrow);
                break;

            default:
                downArrow.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(ResourceIds.DrawableIds.pull_down_arrow);
                break;
        }
    }

    /**
     * Programmatic constructor: mode 2 gives a footer with the up arrow, and any other value gives
     * a header with the down arrow; the labels passed in replace the resource defaults that the
     * XML constructor uses.
     */
    public LoadingLayout(final Context context, final int mode, final String releaseLabel, final String pullLabel, final String refreshingLabel)
    {
        super(context);
        final ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.pull_to_refresh_header, this);
        contentContainer = (ViewGroup) root.findViewById(ResourceIds.ViewIds.content_container);
        titleText = (TextView) root.findViewById(ResourceIds.ViewIds.title_text);
        subtitleText = (TextView) root.findViewById(ResourceIds.ViewIds.subtitle_text);
        arrowImage = (ImageView) root.findViewById(ResourceIds.ViewIds.arrow_image);
        progressBar = (ProgressBar) root.findViewById(ResourceIds.ViewIds.progress_bar);
        upArrow = (ImageView) root.findViewById(ResourceIds.ViewIds.up_arrow);
        downArrow = (ImageView) root.findViewById(ResourceIds.ViewIds.down_arrow);

        // Load Animations used to flip the arrow image
        final LinearInterpolator interpolator = new LinearInterpolator();

        flipToReleaseAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipToReleaseAnimation.setInterpolator(interpolator);
        flipToReleaseAnimation.setDuration(ANIMATION_DURATION);
        flipToReleaseAnimation.setFillAfter(true);

        flipToPullAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipToPullAnimation.setInterpolator(interpolator);
        flipToPullAnimation.setDuration(ANIMATION_DURATION);
        flipToPullAnimation.setFillAfter(true);

        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;

        // Mode 2 pulls up (footer); anything else pulls down (header)
        switch (mode)
        {
            case 2:
                upArrow.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(ResourceIds.DrawableIds.pull_up_arrow);
                break;

            default:
                downArrow.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(ResourceIds.DrawableIds.pull_down_arrow);
                break;
        }
    }

    /**
     * Returns the view to its idle state: pull label on the title, arrow shown, and the progress
     * bar taken out of layout with GONE.
     */
    public void reset()
    {
        titleText.setText(pullLabel);
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * show the releasing to refresh text and flip the arrow
     */
    public void pullToRelease()
    {
        titleText.setText(releaseLabel);
        // Clearing first drops whatever flip is still set on the arrow before the release rotation
        // takes over.
        arrowImage.clearAnimation();
        arrowImage.startAnimation(flipToReleaseAnimation);
    }

    /**
     * set the last update time
     *
     * @param label
     */
    public void setLastUpdatedLabel(final String label)
    {
        // Blank or whitespace-only labels leave the subtitle as it was, hidden or showing an older
        // value; for example "  " trims to length 0 and is ignored, while "10:30" is shown as the
        // resource prefix followed by "10:30".
        if (null != label && label.trim().length() != 0)
        {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(getResources().getString(ResourceIds.StringIds.last_updated_prefix) + label);
        }
    }

    /**
     * modify the last sub title
     *
     * @param text
     */
    public void setLastUpdatedText(final String text)
    {
        // Unlike setLastUpdatedLabel, shows the text exactly as given, with no prefix and no blank
        // check.
        subtitleText.setVisibility(View.VISIBLE);
        subtitleText.setText(text);
    }

    /**
     * set the pulling to refresh text
     *
     * @param pullLabel
     */
    public void setPullLabel(final String pullLabel)
    {
        // Only stores the label; the title changes at the next reset or releaseToPull.
        this.pullLabel = pullLabel;
    }

    /**
     * show refreshing icon
     */
    public void showRefreshing()
    {
        // INVISIBLE rather than GONE keeps the arrow's space reserved in the layout while the
        // progress bar is showing.
        titleText.setText(refreshingLabel);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setRefreshingLabel(final String refreshingLabel)
    {
        this.refreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(final String releaseLabel)
    {
        this.releaseLabel = releaseLabel;
    }

    /**
     * show the pulling to refresh text and flip the arrow back
     */
    public void releaseToPull()
    {
        titleText.setText(pullLabel);
        arrowImage.clearAnimation();
        arrowImage.startAnimation(flipToPullAnimation);
    }

    /**
     * Only the title takes these colours; the subtitle has its own setter, which takes a
     * ColorStateList.
     */
    public void setTextColor(final int color)
    {
        titleText.setTextColor(color);
    }

    public void setTextColor(final ColorStateList color)
    {
        titleText.setTextColor(color);
    }

    public void setSubTextColor(final ColorStateList color)
    {
        subtitleText.setTextColor(color);
    }

    @Override
    public void setBackgroundDrawable(final Drawable drawable)
    {
        // Once built, the background goes on the inner content container, not on this frame.
        // A background set while the base view is still being constructed stays on this frame.
        if (null == contentContainer)
        {
            super.setBackgroundDrawable(drawable);
            return;
        }
        contentContainer.setBackgroundDrawable(drawable);
    }
}
