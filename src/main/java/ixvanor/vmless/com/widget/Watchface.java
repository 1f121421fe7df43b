/*
 * Analog watch-face view that shows a face image with hour and minute hand images and turns the
 * hands with rotation animations on each time tick. Construction reads the display size, and
 * inflation binds the three ImageViews through ButterKnife. The first active-state change after
 * inflation loads the images, then sizes and places the hands scaled from a 320 by 320 reference.
 * Attach and detach are forwarded to a Watch helper built around this view, and onTimeChanged
 * passes a 12-hour time to rotateHands, which keeps its own repeat check and animation-in-progress
 * flags.
 */
package ixvanor.vmless.com.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.twotoasters.watchface.gears.widget.IWatchface;
import com.twotoasters.watchface.gears.widget.Watch;

import hugo.weaving.DebugLog;

import java.util.Calendar;

import timber.log.Timber;

import ixvanor.vmless.com.R;

@SuppressWarnings("ResourceType")
public class Watchface extends FrameLayout implements IWatchface {

    @InjectView(R.id.face)
    ImageView face;

    @InjectView(R.id.hand_hour)
    ImageView handHour;

    @InjectView(R.id.hand_minute)
    ImageView handMinute;

    private Watch mWatch;
    /**
     * Set only after ButterKnife has bound the views; setImageResources does nothing before then.
     */
    private boolean mInflated;
    private boolean mActive;

    /**
     * Reference size of the layout numbers in setImageResources; the getRelate methods scale by
     * the real display size over these.
     */
    private static final float DEFAULT_SCREEN_WIDTH = 320.0f;
    private static final float DEFAULT_SCREEN_HEIGHT = 320.0f;

    private float screenWidth;
    private float screenHeight;

    /**
     * Makes the body of setImageResources run only once.
     */
    private boolean inited = false;
    /**
     * True while a 5-second sweep runs (minute hand at the top of the hour, hour hand at 0:00:00),
     * so the next few ticks don't cut it short with a zero-duration jump.
     */
    private boolean inAnimate = false;
    private boolean inAnimateHour = false;
    private boolean inAnimateShadow = false;

    /**
     * Seconds into the 12-hour cycle of the last tick handled; -1 lets the first tick through.
     */
    private int lastTime = -1;

    public Watchface(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public Watchface(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public Watchface(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @DebugLog
    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        // The Watch gets this view and receives the attach and detach calls below.
        mWatch = new Watch(this);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Display.getSize is used above HONEYCOMB_MR2, older releases fall back to getWidth and
        // getHeight; either way the whole display size, not this view's size, drives the scaling.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize( size );
            this.screenWidth = size.x;
            this.screenHeight = size.y;
        } else {
            this.screenWidth = display.getWidth();
            this.screenHeight = display.getHeight();
        }
        System.out.println("screensize:" + screenWidth + " " + screenHeight);
    }

    @Override
    @DebugLog
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields are looked up from the root view; mInflated is set only afterwards, so
        // setImageResources never reaches unbound fields.
        ButterKnife.inject(this, getRootView());
        mInflated = true;
    }

    @Override
    @DebugLog
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mWatch.onAttachedToWindow();
    }

    @Override
    @DebugLog
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mWatch.onDetachedFromWindow();
    }

    /**
     * Repeat calls for the same time are ignored, so each tick restarts the hand animations
     * at most once.
     */
    private void rotateHands(int hour, int minute, int second) {
        // For 2:30:15 this gives 150*60+15 = 9015; hour is 0 to 11, so the value stays below
        // 43200.
        int time = (hour * 60 + minute) * 60 + second;
        if(lastTime == time) {
            return;
        }

        lastTime = time;

        // The angle falls linearly from 44.464, e.g. at 30:00 it is 44.464 - 0.112925*180 =
        // 24.1375; rotMinuteLast uses the same formula one second earlier, so each tick animates a
        // one-second step.
        float rotMin = 44.464f - (0.112925f * (6.0f * (minute + (second / 60.0f))));
        float rotMinuteLast;
        // At minute and second zero the start is fixed at 3.811 and the end at 44.464, giving a
        // sweep instead of a one-second step.
        if(second == 0 && minute == 0) {
            rotMinuteLast = 3.811f;
            rotMin = 44.464f;
        } else {
            rotMinuteLast = 44.464f - (0.112925f * (6.0f * (minute + ((second - 1) / 60.0f))));
        }

        RotateAnimation rotationMinute = new RotateAnimation(
                rotMinuteLast,
                rotMin,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        // Filling before and after holds the hand at the animation's angles outside its running
        // time, which keeps it in place between ticks.
        rotationMinute.setFillBefore(true);
        rotationMinute.setFillAfter(true);
        rotationMinute.setInterpolator(new LinearInterpolator());
        // The sweep runs 5000 ms and sets inAnimate; ticks up to second 5 are then skipped, and
        // after that a zero-duration animation to the current angle runs and clears the flag.
        if(second == 0 && minute == 0) {
            if(inAnimate == false) {
                rotationMinute.setDuration(5000);
                inAnimate = true;
                handMinute.startAnimation(rotationMinute);
            }
        } else {
            if(inAnimate == false || second > 5) {
                inAnimate = false;
                rotationMinute.setDuration(0);
                handMinute.startAnimation(rotationMinute);
            }
        }

        // For 3:30 this is -41.36 + 0.116*(90+15) = -29.18.
        float rotHr = -41.360f + (0.116f * (hour * 30 + 0.5f * minute));
        float rotHourLast;
        if(second == 0 && minute == 0 && hour == 0) {
            rotHourLast = 0.4f;
            rotHr = -41.360f;
        } else {
            // Start equals end here, so outside 0:00:00 the hour hand jumps straight to its angle.
            rotHourLast = -41.360f + (0.116f * (hour * 30 + 0.5f * minute));
        }

        RotateAnimation rotationHour = new RotateAnimation(
                rotHourLast,
                rotHr,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );

        rotationHour.setFillBefore(true);
        rotationHour.setFillAfter(true);
        rotationHour.setInterpolator(new LinearInterpolator());
        // Same 5000 ms guard as the minute hand, kept by inAnimateHour.
        if(second == 0 && minute == 0 && hour == 0) {
            if(inAnimateHour == false) {
                rotationHour.setDuration(5000);
                inAnimateHour = true;
                handHour.startAnimation(rotationHour);
            }
        } else {
            if(inAnimateHour == false || second > 5) {
                inAnimateHour = false;
                rotationHour.setDuration(0);
                handHour.startAnimation(rotationHour);
            }
        }
    }

    @Override
    public void onTimeChanged(final Calendar time) {
        Timber.v("onTimeChanged()");
        // Reducing modulo 12 maps hours 12 to 23 onto 0 to 11, so the hour sweep fires at both
        // midnight and noon.
        int hr = time.get(Calendar.HOUR_OF_DAY) % 12;
        int min = time.get(Calendar.MINUTE);
        int sec = time.get(Calendar.SECOND);

        rotateHands(hr, min, sec);

        // cause onDraw() to be called
        invalidate();
    }

    @Override
    public void onBeforeShow() {}

    @Override
    @DebugLog
    public void onActiveStateChanged(final boolean active) {
        // The active flag is only stored; setImageResources acts just on the first call after
        // inflation.
        mActive = active;
        setImageResources();
    }

    private float getRelateXPosition(float position) {
        // Scales a coordinate from the 320-wide reference: on a 480-wide display 74 becomes 111.
        return (this.screenWidth * position) / DEFAULT_SCREEN_WIDTH;
    }

    private float getRelateYPosition(float position) {
        return (this.screenHeight * position) / DEFAULT_SCREEN_HEIGHT;
    }

    @Override
    public boolean handleSecondsInDimMode() {
        return false;
    }

    @DebugLog
    private void setImageResources() {
        // Both hands get the same width; sizes are truncated by the int cast while margins are
        // rounded, so on a 320 by 320 display the hour hand is 74 by 375 with margins 107 and 63.
        if (mInflated && !inited) {
            inited = true;
            face.setImageResource(R.drawable.zen_watchface);
            handHour.setImageResource(R.drawable.zen_hand_hour);
            handMinute.setImageResource(R.drawable.zen_hand_minute);

            handHour.setLeft(0);
            handHour.setTop(0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) this.getRelateXPosition(74),
                    (int) this.getRelateYPosition(375)
            );
            params.setMargins(
                    Math.round(this.getRelateXPosition(107.259995f)),
                    Math.round(this.getRelateYPosition(62.5f)),
                    0,
                    0
            );
            handHour.setLayoutParams(params);

            handMinute.setLeft(0);
            handMinute.setTop(0);
            FrameLayout.LayoutParams paramsMinute = new FrameLayout.LayoutParams(
                    (int) this.getRelateXPosition(74),
                    (int) this.getRelateYPosition(387)
            );
            paramsMinute.setMargins(
                    Math.round(this.getRelateXPosition(129.9f)),
                    Math.round(this.getRelateYPosition(63.690002f)),
                    0,
                    0
            );
            handMinute.setLayoutParams(paramsMinute);
        }
    }

    private Typeface loadTypeface(final int typefaceNameResId) {
        // The asset file name comes from a string resource and the typeface is built from the
        // app's assets.
        String typefaceName = getResources().getString(typefaceNameResId);
        return Typeface.createFromAsset(getContext().getAssets(), typefaceName);
    }

    public void actionChangeSecondType(View view) {
        System.out.println("clicked");
    }
}
