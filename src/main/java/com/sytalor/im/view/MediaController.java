/*
 * Playback bar for an android.support.v4 TransportController, with play/pause, rewind, fast
 * forward, optional previous and next, a browser button, a seek bar, and current and total time
 * labels. Only the AttributeSet constructor inflates the layout and wires the views; with the
 * other constructors every view field stays null, and each use checks for that. The player's state
 * listener is registered only while the view is attached, and setMediaPlayer swaps it when
 * attached. refresh reads position, duration, buffer and flags from the player to update the bar,
 * labels, buttons and play/pause icon.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.support.v4.media.TransportMediator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytalor.im.R;

import java.util.Formatter;
import java.util.Locale;

/** 
 * Media controller with play/pause, rewind and fast forward buttons,
 * an "external browser" button and optional prev and next buttons.
 */
public class MediaController extends FrameLayout {

    /**
     * togglePlayPause, and so setEnabled, require this to be set; the other methods check for
     * null.
     */
    android.support.v4.media.TransportController mediaPlayer;
    private Context context;
    private ImageButton pauseButton;
    private ImageButton ffwdButton;
    private ImageButton rewButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton browserButton;
    TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    /**
     * Shared buffer behind formatter; formatTime clears it before each use because Formatter
     * appends.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    private boolean showSeekButtons;
    /**
     * While true, updateProgress leaves the bar and labels alone; it is package-private so other
     * classes in the package can set it.
     */
    boolean dragging;
    private boolean nextEnabled;
    private boolean prevEnabled;
    /**
     * Only setNavigationListeners sets this; initViews hides prev and next while it is false.
     */
    private boolean customNavigation;
    private View.OnClickListener nextListener;
    private View.OnClickListener prevListener;
    private String videoUrl;

    public MediaController(Context context) {
        this(context, true);
    }

    public MediaController(Context context, boolean showSeekButtons) {
        super(context);
        this.context = context;
        this.showSeekButtons = showSeekButtons;
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.showSeekButtons = true;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_controller, this, true);
        initViews();
    }

    /** set the media player of the MediaController */
    public void setMediaPlayer(android.support.v4.media.TransportController player) {
        // While detached only the field changes; onAttachedToWindow registers the listener later,
        // and onDetachedFromWindow removes it.
        if (getWindowToken() != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.unregisterStateListener(controlListener);
            }
            if (player != null) {
                player.registerStateListener(controlListener);
            }
        }
        this.mediaPlayer = player;
        updatePlayPauseImage();
    }

    /** set the URL of the external browser */
    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mediaPlayer != null) {
            this.mediaPlayer.registerStateListener(controlListener);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            this.mediaPlayer.unregisterStateListener(controlListener);
        }
    }

    private void initViews() {
        /** pause/start button */
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            // The pause button takes focus, so key input starts on it.
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(playPauseListener);
        }

        /** fast forward button */
        ffwdButton = (ImageButton) findViewById(R.id.ffwd);
        if (ffwdButton != null) {
            ffwdButton.setOnClickListener(ffwdListener);
            ffwdButton.setVisibility(showSeekButtons ? View.VISIBLE : View.GONE);
        }

        /** rewind button */
        rewButton = (ImageButton) findViewById(R.id.rew);
        if (rewButton != null) {
            rewButton.setOnClickListener(rewListener);
            rewButton.setVisibility(showSeekButtons ? View.VISIBLE : View.GONE);
        }

        /** next button */
        nextButton = (ImageButton) findViewById(R.id.next);
        // initViews runs from the constructor, before setNavigationListeners can be called, so
        // prev and next always start hidden here.
        if (nextButton != null && !customNavigation) {
            nextButton.setVisibility(View.GONE);
        }

        /** previous button */
        prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null && !customNavigation) {
            prevButton.setVisibility(View.GONE);
        }

        /** browser */
        browserButton = (ImageButton) findViewById(R.id.external_brower);
        if (browserButton != null) {
            browserButton.setOnClickListener(browserListener);
        }

        progressBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(seekBarListener);

            // The bar counts in thousandths of the duration; updateProgress scales position and
            // buffer to this range.
            progressBar.setMax(1000);
        }

        totalTimeView = (TextView) findViewById(R.id.time);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // At this point both listeners are null and both enabled flags are false.
        installPrevNextListeners();
    }


    public void fastForward() {
        // Clicks only a button the user could press, so the same listener runs as for a tap.
        if(ffwdButton != null && ffwdButton.isEnabled() && ffwdButton.getVisibility() == View.VISIBLE){
            ffwdButton.performClick();
        }
    }

    public void rewind() {
        if(rewButton != null && rewButton.isEnabled() && rewButton.getVisibility() == View.VISIBLE){
            rewButton.performClick();
        }
    }

    /**
     * Each button is enabled only when this view is enabled and its TransportMediator flag is set
     * in flags. The seek bar follows the pause button.
     */
    void updateButtons() {
        // With no player the flags stay 0, so pause, rewind and fast forward are disabled.
        int flags = 0;
        if (mediaPlayer != null) {
            flags = mediaPlayer.getTransportControlFlags();
        }

        boolean enabled = isEnabled();

        if (pauseButton != null) {
            pauseButton.setEnabled(enabled && (flags & TransportMediator.FLAG_KEY_MEDIA_PAUSE) != 0);
            if (progressBar != null) {
                // The seek bar can be dragged only when the pause button is enabled.
                progressBar.setEnabled(pauseButton.isEnabled());
            }
        }

        if (rewButton != null) {
            rewButton.setEnabled(enabled && (flags & TransportMediator.FLAG_KEY_MEDIA_REWIND) != 0);
        }

        if (ffwdButton != null) {
            ffwdButton.setEnabled(enabled && (flags & TransportMediator.FLAG_KEY_MEDIA_FAST_FORWARD) != 0);
        }

        if (prevButton != null) {
            // Prev and next also count as available when a custom listener is set, even if their
            // flag is clear.
            if((flags & TransportMediator.FLAG_KEY_MEDIA_PREVIOUS) != 0 || prevListener != null){
                prevEnabled = true;
            }else{
                prevEnabled = false;
            }

            prevButton.setEnabled(enabled && prevEnabled);
        }

        if (nextButton != null) {
            if ((flags & TransportMediator.FLAG_KEY_MEDIA_NEXT) != 0 || nextListener != null){
                nextEnabled = true;
            }else{
                nextEnabled = false;
            }

            nextButton.setEnabled(enabled && nextEnabled);
        }
    }

    public void refresh() {
        updateProgress();
        updateButtons();
        updatePlayPauseImage();
    }

    /**
     * Splits ms into h:mm:ss, or mm:ss under an hour: 3,725,000 ms is 3725 s, giving "1:02:05",
     * while 65,000 ms gives "01:05".
     */
    String formatTime(int ms) {
        int seconds = (int) (ms / 1000) % 60;
        int minutes = (int) ((ms / 1000) / 60) % 60;
        int hours = (int) (((ms / 1000) / 60) / 60);
        formatBuilder.setLength(0);
        return hours > 0 ? 
                formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /** update the current time on the SeekBar and total time, returns the current position */
    public long updateProgress() {
        long position = 0;
        if (mediaPlayer != null && !dragging) {
            position = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            
            if (progressBar != null) {
                if (duration > 0) {
                    // 1000L forces long math so the product cannot overflow int; 30,000 of 120,000
                    // ms gives 250. A zero duration leaves the bar unchanged.
                    long pos = 1000L * position / duration;
                    progressBar.setProgress((int) pos);
                }
                int percent = mediaPlayer.getBufferPercentage();
                // A buffer percent of 0..100 times 10 fits the 0..1000 range, so 45 gives 450.
                progressBar.setSecondaryProgress(percent * 10);
            }

            if (totalTimeView != null) {
                totalTimeView.setText(formatTime((int)duration));
            }
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int)position));
            }
        }

        // Returns 0 when there is no player or the user is dragging.
        return position;
    }

    /**
     * Field initializers run before the constructor body, so this listener and the click and seek
     * listeners below already exist when initViews wires them.
     */
    private android.support.v4.media.TransportStateListener controlListener = new MediaControllerCallback(this);

    final void updatePlayPauseImage() {
        if (pauseButton != null && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pauseButton.setImageResource(R.drawable.media_pause);
            } else {
                pauseButton.setImageResource(R.drawable.media_play);
            }
        }
    }

    final void togglePlayPause() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pausePlaying();
        else
            mediaPlayer.startPlaying();
        updatePlayPauseImage();
    }

    private View.OnClickListener playPauseListener = new MediaPlayPauseClickListener(this);

    private View.OnClickListener browserListener = new NoOpClickListener(this);

    /**
     * Each call, whatever the value, refreshes the buttons and then flips playback through
     * togglePlayPause.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        updateButtons();
        togglePlayPause();
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

    private OnClickListener rewListener = new RewindListener(this);

    private OnClickListener ffwdListener = new ForwardListener(this);

    /**
     * Applies the current listeners and enabled flags; each call simply replaces what the buttons
     * held.
     */
    private void installPrevNextListeners() {
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextEnabled);
        }

        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
            prevButton.setEnabled(prevEnabled);
        }
    }

    /**
     * The enabled flags are set after installPrevNextListeners, so the buttons' own enabled state
     * catches up at the next updateButtons, which counts a non-null listener as available.
     */
    public void setNavigationListeners(View.OnClickListener next, View.OnClickListener prev) {
        nextListener = next;
        prevListener = prev;
        customNavigation = true;
        installPrevNextListeners();

        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
            nextEnabled = true;
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
            prevEnabled = true;
        }
    }
}
