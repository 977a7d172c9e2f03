/*
 * Binds the views of a PreviewStreamActivity's layout to its fields and hooks three image buttons
 * to its click handlers. unbind later undoes all of this. Each lookup is required, so a missing id
 * or a view of the wrong type fails during construction with a message that names the field. The
 * three button views are also kept in this object, so unbind can detach their listeners after it
 * clears the activity's fields. unbind can run only once per instance.
 */
package com.selrara.reporter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;

public class PreviewStreamActivity_ViewBinding implements Unbinder {
  private PreviewStreamActivity target;

  private View playBtnView;
  private View smallBtnView;
  private View muteBtnView;

  @UiThread
  public PreviewStreamActivity_ViewBinding(PreviewStreamActivity target) {
    // The one-argument form uses the window's decor view as the root, so every id is searched
    // across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviewStreamActivity_ViewBinding(final PreviewStreamActivity target, View source) {
    // The target is kept so that unbind can clear its fields later.
    this.target = target;

    View view;
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.debugText = Utils.findRequiredViewAsType(source, R.id.debug_text_view, "field 'debugText'", TextView.class);
    target.stateText = Utils.findRequiredViewAsType(source, R.id.player_state_view, "field 'stateText'", TextView.class);
    // The play, small and mute views are first found untyped because each one is used three ways:
    // cast to an ImageView for the field, given a listener, and kept here for unbind.
    view = Utils.findRequiredView(source, R.id.play, "field 'playBtn' and method 'setPlayBtn'");
    target.playBtn = Utils.castView(view, R.id.play, "field 'playBtn'", ImageView.class);
    playBtnView = view;
    // DebouncingOnClickListener debounces rapid repeated clicks, so a quick double tap does not
    // call setPlayBtn twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setPlayBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.small, "field 'smallBtn' and method 'setScreenSize'");
    target.smallBtn = Utils.castView(view, R.id.small, "field 'smallBtn'", ImageView.class);
    smallBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setScreenSize();
      }
    });
    view = Utils.findRequiredView(source, R.id.mute, "field 'muteBtn' and method 'setMute'");
    target.muteBtn = Utils.castView(view, R.id.mute, "field 'muteBtn'", ImageView.class);
    muteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setMute();
      }
    });
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.url_edit_text, "field 'mEditText'", EditText.class);
    target.aspectRatioFrameLayout = Utils.findRequiredViewAsType(source, R.id.video_frame, "field 'aspectRatioFrameLayout'", AspectRatioFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewStreamActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of touching the
    // nulled button views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.progressBar = null;
    target.debugText = null;
    target.stateText = null;
    target.playBtn = null;
    target.smallBtn = null;
    target.muteBtn = null;
    target.mEditText = null;
    target.aspectRatioFrameLayout = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which in turn
    // hold the activity.
    playBtnView.setOnClickListener(null);
    playBtnView = null;
    smallBtnView.setOnClickListener(null);
    smallBtnView = null;
    muteBtnView.setOnClickListener(null);
    muteBtnView = null;
  }
}
