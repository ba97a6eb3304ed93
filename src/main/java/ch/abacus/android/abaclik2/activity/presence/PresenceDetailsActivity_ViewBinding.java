/*
 * Connects the presence details screen's begin and end date-time views to the activity's touch
 * handler, and disconnects them again. The constructor looks up both required views, keeps
 * references to them and routes touches on either one to onDateTimeTouched. unbind may be called
 * once; it drops the listeners and view references before the base binding unbinds its own views.
 */
package ch.abacus.android.abaclik2.activity.presence;

import android.view.MotionEvent;
import android.view.View;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class PresenceDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private PresenceDetailsActivity target;

  private View beginDateTimeView;

  private View endDateTimeView;

  public PresenceDetailsActivity_ViewBinding(PresenceDetailsActivity target) {
    // Without an explicit root, the views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PresenceDetailsActivity_ViewBinding(final PresenceDetailsActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.begin_date_time_view, "method 'onDateTimeTouched'");
    beginDateTimeView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The handler's return value decides whether the touch is consumed.
        return target.onDateTimeTouched(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_date_time_view, "method 'onDateTimeTouched'");
    endDateTimeView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onDateTimeTouched(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails because the first one already cleared target.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    beginDateTimeView.setOnTouchListener(null);
    beginDateTimeView = null;
    endDateTimeView.setOnTouchListener(null);
    endDateTimeView = null;

    super.unbind();
  }
}
