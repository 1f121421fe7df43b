/*
 * Stand-in for the gears watch face library's IWatchface, which can't be had here: what Watch
 * calls on the face it drives.
 */
package com.twotoasters.watchface.gears.widget;

import java.util.Calendar;

public interface IWatchface {

    void onTimeChanged(Calendar time);

    void onBeforeShow();

    void onActiveStateChanged(boolean active);

    boolean handleSecondsInDimMode();
}
