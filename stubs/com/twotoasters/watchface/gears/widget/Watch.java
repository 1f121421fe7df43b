/*
 * Stand-in for the gears watch face library's Watch, which can't be had here: while the face's
 * view is attached, it hands the face the time once a second, or only on each minute tick while
 * the screen is off and the face does not handle seconds in dim mode.
 */
package com.twotoasters.watchface.gears.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Calendar;

public class Watch {

    private final IWatchface mFace;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mFace.onTimeChanged(Calendar.getInstance());
            mHandler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                setActive(false);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                setActive(true);
            } else {
                mFace.onTimeChanged(Calendar.getInstance());
            }
        }
    };

    public Watch(final IWatchface face) {
        mFace = face;
        mContext = ((View) face).getContext();
    }

    public void onAttachedToWindow() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mReceiver, filter);
        mFace.onBeforeShow();
        setActive(true);
    }

    public void onDetachedFromWindow() {
        mContext.unregisterReceiver(mReceiver);
        mHandler.removeCallbacks(mTick);
    }

    private void setActive(final boolean active) {
        mFace.onActiveStateChanged(active);
        mHandler.removeCallbacks(mTick);
        if (active || mFace.handleSecondsInDimMode()) {
            mTick.run();
        }
    }
}
