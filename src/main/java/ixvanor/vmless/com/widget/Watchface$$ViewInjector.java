/*
 * Binds the three ImageView fields of a Watchface to the views with the matching ids found from
 * the given source, and clears them again in reset.
 */
package ixvanor.vmless.com.widget;

import android.view.View;

import butterknife.ButterKnife;

import ixvanor.vmless.com.R;

public class Watchface$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ixvanor.vmless.com.widget.Watchface target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.face, "field 'face'");
    // Each found view is cast straight to ImageView, so a view of another type under that id fails
    // here with a ClassCastException.
    target.face = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.hand_hour, "field 'handHour'");
    target.handHour = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.hand_minute, "field 'handMinute'");
    target.handMinute = (android.widget.ImageView) view;
  }

  /**
   * Dropping the references lets the target stop holding the views.
   */
  public static void reset(ixvanor.vmless.com.widget.Watchface target) {
    target.face = null;
    target.handHour = null;
    target.handMinute = null;
  }
}
