/*
 * Drives the watch face through Robolectric. Each test builds MainActivity, finds the Watchface as
 * the parent of the face image, and then either calls its time and active-state callbacks directly
 * or lets the main looper run. It then checks the hands' images, layout, rotation animations and
 * ticking. Rotation targets and start angles are read by reflection from the animation's private
 * mToDegrees and mFromDegrees fields. Ticks are counted through a Timber tree that catches verbose
 * logs, and every tree is removed after each test.
 */
package ixvanor.vmless.com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ixvanor.vmless.com.MainActivity;
import ixvanor.vmless.com.R;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class WatchfaceTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so the face is attached
     * to a window before any test body runs. JUnit makes a new instance per test, so each test
     * gets a fresh activity.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * The Watchface is reached as the parent of the face image, not by an id of its own. The cast
     * fails if the layout nests the image differently.
     */
    private final Watchface watchface = (Watchface) controller.get().findViewById(R.id.face).getParent();

    @After
    public void uproot() {
        // Timber's planted trees outlive a test, so this removal stops the tick counter from
        // catching logs in later tests.
        Timber.uprootAll();
    }

    @Test
    public void opensWithInjectedViews() {
        // The injected fields must be the very views from the inflated layout, not look-alikes.
        assertSame(controller.get().findViewById(R.id.face), watchface.face);
        assertSame(controller.get().findViewById(R.id.hand_hour), watchface.handHour);
        assertSame(controller.get().findViewById(R.id.hand_minute), watchface.handMinute);
    }

    @Test
    public void activeSetsImagesAndScalesHandsOnce() {
        assertImage(R.drawable.zen_watchface, watchface.face);
        assertImage(R.drawable.zen_hand_hour, watchface.handHour);
        assertImage(R.drawable.zen_hand_minute, watchface.handMinute);
        // 320 x 470 screen: x stays, y scales by 470 / 320
        assertParams(watchface.handHour, 74, 550, 107, 92);
        assertParams(watchface.handMinute, 74, 568, 130, 94);

        // Keep the current params object so the repeated activation below can be checked against
        // it.
        FrameLayout.LayoutParams hour = (FrameLayout.LayoutParams) watchface.handHour.getLayoutParams();
        watchface.onActiveStateChanged(true);
        // The same object after a second onActiveStateChanged(true) shows the hands are scaled
        // only once.
        assertSame(hour, watchface.handHour.getLayoutParams());
    }

    @Test
    public void timeTurnsHandsAndSweepsAtTheTopOfTheHour() {
        // At 3:30:20 both hands snap into place with a duration of 0.
        watchface.onTimeChanged(new GregorianCalendar(2026, 0, 1, 3, 30, 20));
        assertRotation(watchface.handMinute, 23.9116f, 0);
        assertRotation(watchface.handHour, -29.18f, 0);

        // The top of the hour is the only case here with a nonzero duration: the minute hand
        // sweeps for 5000 ms from 3.811 degrees to 44.464 degrees.
        watchface.onTimeChanged(new GregorianCalendar(2026, 0, 1, 15, 0, 0));
        assertRotation(watchface.handMinute, 44.464f, 5000);
        assertEquals(3.811f, (float) ReflectionHelpers.getField(watchface.handMinute.getAnimation(), "mFromDegrees"), 1e-4);
        assertRotation(watchface.handHour, -30.92f, 0);
    }

    @Test
    public void sameSecondAMinuteLaterTurnsAndARepeatIsDropped() {
        watchface.onTimeChanged(new GregorianCalendar(2026, 0, 1, 3, 30, 20));
        Animation first = watchface.handMinute.getAnimation();
        // One minute later at the same second moves the minute hand from 23.9116 to 23.2341
        // degrees, a step of -0.6775, with a new Animation object.
        watchface.onTimeChanged(new GregorianCalendar(2026, 0, 1, 3, 31, 20));
        assertNotSame(first, watchface.handMinute.getAnimation());
        assertRotation(watchface.handMinute, 23.2341f, 0);

        Animation second = watchface.handMinute.getAnimation();
        // An identical time repeated must keep the same Animation, so duplicates are dropped
        // rather than restarted.
        watchface.onTimeChanged(new GregorianCalendar(2026, 0, 1, 3, 31, 20));
        assertSame(second, watchface.handMinute.getAnimation());
    }

    @Test
    public void attachedFaceGetsTheTimeUntilDestroyed() {
        // The count is held in an array so the anonymous tree can increment a value the test reads
        // back.
        int[] ticks = new int[1];
        Timber.plant(new Timber.HollowTree() {
            @Override
            public void v(String message, Object... args) {
                ticks[0]++;
            }
        });
        // The first tick ran during setup, before this tree was planted. With the stub Watch's
        // one-second self-reposting tick, three seconds of idling give exactly three more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, ticks[0]);
        // TIME_TICK goes through the registered receiver, which calls onTimeChanged once more
        // outside the one-second loop.
        broadcast(Intent.ACTION_TIME_TICK);
        assertEquals(4, ticks[0]);

        // After destroy, neither idling nor a broadcast may add a tick. This holds only if
        // detaching unregisters the receiver and cancels the repeating tick.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        broadcast(Intent.ACTION_TIME_TICK);
        assertEquals(4, ticks[0]);
    }

    @Test
    public void secondTypeActionPrintsClicked() {
        // System.out is restored in finally so that a failing call can't leave later tests
        // printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The face itself is passed as the clicked view.
            watchface.actionChangeSecondType(watchface);
        } finally {
            System.setOut(out);
        }
        // trim drops the trailing line separator along with any other surrounding whitespace.
        assertEquals("clicked", printed.toString().trim());
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // idle() runs the main looper so the queued broadcast reaches the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertImage(int resId, ImageView view) {
        // Robolectric's shadow records which resource the drawable was created from, so images are
        // compared by id, not by pixels.
        assertEquals(resId, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void assertParams(ImageView hand, int width, int height, int left, int top) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hand.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);
    }

    private static void assertRotation(ImageView hand, float degrees, long duration) {
        Animation animation = hand.getAnimation();
        // The 1e-3 tolerance absorbs float rounding in the computed angle. A duration of 0 means
        // the hand jumps rather than sweeps.
        assertEquals(degrees, (float) ReflectionHelpers.getField(animation, "mToDegrees"), 1e-3);
        assertEquals(duration, animation.getDuration());
    }
}
