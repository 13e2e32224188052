/*
 * Wires MainActivity's view fields to views in its layout and routes btnRetry clicks to retry. The
 * constructor looks up each view by id inside the source view. unbind clears every field and the
 * click listener, and it may run only once per binding.
 */
package be.evrorio.tvl.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import be.evrorio.tvl.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btnRetry;

  /**
   * Uses the window's decor view as the source, so setContentView must already have run, as
   * onCreate does before ButterKnife.bind.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The quoted descriptions name the field or method in the error raised when a required view is
    // absent or of another class.
    target.rlRetry = Utils.findRequiredViewAsType(source, R.id.rlRetry, "field 'rlRetry'", RelativeLayout.class);
    target.llTabs = Utils.findRequiredViewAsType(source, R.id.llTabs, "field 'llTabs'", LinearLayout.class);
    target.rlTab1 = Utils.findRequiredViewAsType(source, R.id.rlTab1, "field 'rlTab1'", RelativeLayout.class);
    target.rlTab2 = Utils.findRequiredViewAsType(source, R.id.rlTab2, "field 'rlTab2'", RelativeLayout.class);
    target.rlTab3 = Utils.findRequiredViewAsType(source, R.id.rlTab3, "field 'rlTab3'", RelativeLayout.class);
    target.imgLogo1 = Utils.findRequiredViewAsType(source, R.id.imgLogo1, "field 'imgLogo1'", ImageView.class);
    target.imgLogo2 = Utils.findRequiredViewAsType(source, R.id.imgLogo2, "field 'imgLogo2'", ImageView.class);
    target.imgLogo3 = Utils.findRequiredViewAsType(source, R.id.imgLogo3, "field 'imgLogo3'", ImageView.class);
    target.backgroundTab1 = Utils.findRequiredView(source, R.id.backgroundTab1, "field 'backgroundTab1'");
    target.backgroundTab2 = Utils.findRequiredView(source, R.id.backgroundTab2, "field 'backgroundTab2'");
    target.backgroundTab3 = Utils.findRequiredView(source, R.id.backgroundTab3, "field 'backgroundTab3'");
    target.colorRect = Utils.findRequiredView(source, R.id.colorRect, "field 'colorRect'");
    target.rlSplash = Utils.findRequiredViewAsType(source, R.id.rlSplash, "field 'rlSplash'", RelativeLayout.class);
    target.imgLogo = Utils.findRequiredViewAsType(source, R.id.imgLogo, "field 'imgLogo'", ImageView.class);
    target.imgBubble = Utils.findRequiredViewAsType(source, R.id.imgBubble, "field 'imgBubble'", ImageView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.progressSplash = Utils.findRequiredViewAsType(source, R.id.progressSplash, "field 'progressSplash'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btnRetry, "method 'retry'");
    // Kept so unbind can remove the click listener.
    btnRetry = view;
    // The debouncing listener drops a second click that arrives in quick succession, so a double
    // tap does not start two load tasks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.retry(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled below, so a second unbind on the same binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlRetry = null;
    target.llTabs = null;
    target.rlTab1 = null;
    target.rlTab2 = null;
    target.rlTab3 = null;
    target.imgLogo1 = null;
    target.imgLogo2 = null;
    target.imgLogo3 = null;
    target.backgroundTab1 = null;
    target.backgroundTab2 = null;
    target.backgroundTab3 = null;
    target.colorRect = null;
    target.rlSplash = null;
    target.imgLogo = null;
    target.imgBubble = null;
    target.llContent = null;
    target.progressSplash = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    btnRetry.setOnClickListener(null);
    btnRetry = null;
  }
}
