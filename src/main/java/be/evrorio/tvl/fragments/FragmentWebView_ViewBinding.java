/*
 * Connects the fragment's view fields and its retry handler to views in the inflated layout, then
 * clears them again. The constructor looks up each required view by id and assigns it to the
 * fragment's package-visible fields. unbind runs once; it nulls those fields and removes the click
 * listener.
 */
package be.evrorio.tvl.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import be.evrorio.tvl.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentWebView_ViewBinding implements Unbinder {
  private FragmentWebView target;

  private View btnRetry;

  @UiThread
  public FragmentWebView_ViewBinding(final FragmentWebView target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view is of another type; the quoted name is used in
    // that error message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.rlRetry = Utils.findRequiredViewAsType(source, R.id.rlRetry, "field 'rlRetry'", RelativeLayout.class);
    // Kept in a field so unbind can remove the listener later.
    view = Utils.findRequiredView(source, R.id.btnRetry, "method 'retry'");
    btnRetry = view;
    // The debouncing listener ignores rapid repeat clicks before forwarding to retry.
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
    FragmentWebView target = this.target;
    // A second unbind call throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.rlRetry = null;

    btnRetry.setOnClickListener(null);
    btnRetry = null;
  }
}
