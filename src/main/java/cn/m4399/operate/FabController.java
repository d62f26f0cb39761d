/*
 * Drives the floating user-center button for one activity. It holds a panel with the button, a
 * menu window placed beside it, a state manager for the expanded or collapsed state, and a layout
 * watcher that reports lifecycle and size events. open resets and presents the panel and registers
 * this controller with the watcher and the panel. dismiss and onDismissed undo that by hiding the
 * panel and detaching the watcher. The menu follows the panel's coordinates through refreshMenu.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

/**
 * Controller of features for user center button.
 */
public class FabController
    implements FabCallback, ActivityLayoutWatcher.LifecycleListener, FabPanel.FabPanelListener {

  public ActivityLayoutWatcher layoutWatcher;
  public FloatWindowView menu;

  public FabPanel panel;
  public FabStateManager stateManager;

  public FabConfig.FabListener callback;

  public FabController(FabConfig.FabOptions options) {
    final Activity activity = options.activity;
    if (!ActivityUtils.isValid(activity)) {
      // With an invalid activity the constructor returns here and every view field stays null.
      // hide, show and updateDelay, and the panel steps of dismiss, check for null; the other
      // methods do not.
      return;
    }
    this.layoutWatcher = new ActivityLayoutWatcher(activity);

    // Create the views.
    this.panel = FabPanel.builder(activity)
        .setSize(options.width, options.height)
        .setPosition(options.offset, options.gravity)
        .build();

    this.stateManager = FabStateManager.of(activity).build();
    this.menu = new FloatWindowView(activity);
  }

  @Override
  public void show(FabConfig.BallModel model, FabConfig.ClickListener listener) {
    // The menu only changes while the panel is on screen; otherwise the call is dropped, as in
    // setCount and setPanelLocked.
    if (!isPanelShown()) {
      return;
    }
    menu.show(model, listener);
    refreshMenu();
  }

  @Override
  public void close() {
    dismiss(false);
  }

  @Override
  public void open() {
    if (panel.isShown()) return;

    // Show the panel and register to receive the changing event.
    panel.reset();
    layoutWatcher.setListener(this);
    panel.setListener(this);
    panel.present();
  }

  @Override
  public void release() {
    menu.reset();
  }

  @Override
  public boolean isPanelShown() {
    return panel.isShown();
  }

  @Override
  public void onBackPressed() {
    // 1. dismiss panel
    // 2. collapse panel
    if (stateManager.isExpanded()) {
      // From the expanded state, back only collapses; otherwise it dismisses the whole fab.
      stateManager.collapse();
    } else {
      dismiss(true);
    }
  }

  @Override
  public void refreshMenu() {
    // Anchors the menu to the panel's current coordinates and size; call it after the panel moves
    // or the menu is shown.
    menu.placeAt(panel.getX(), panel.getY(), panel.getSize());
  }

  public Pair<Integer, Integer> getPosition() {
    return new Pair<>(panel.getX(), panel.getY());
  }

  public void hide() {
    if (panel != null) {
      panel.setVisibility(View.GONE);
    }
    if (menu != null) {
      menu.setVisibility(View.GONE);
    }
  }

  public void show() {
    if (panel != null) {
      panel.setVisibility(View.VISIBLE);
    }
    if (menu != null) {
      menu.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Used by close without animation and by onBackPressed with animation. Stats are recorded only
   * when a callback is set, and the panel is hidden only if it still reports itself shown.
   */
  private void dismiss(boolean anim) {
    if (panel != null) {
      panel.setListener(null);
      panel.collapse();
    }

    // Report closing only when a listener has been set.
    if (callback != null) {
      ActionStats.record(2);
    }
    if (panel != null && panel.isShown()) {
      panel.hide(anim);
    }
    stateManager.collapse();

    menu.dismiss();
    layoutWatcher.detach();
  }

  @Override
  public void onDestroyed(Activity act) {
    close();
  }

  @Override
  public void onSizeChanged(int w, int h) {
    menu.onSizeChanged(w, h);
    panel.onSizeChanged(w, h);
    stateManager.onSizeChanged(w, h);
  }

  @Override
  public void show(FabConfig.BallModel model) {
    show(model, null);
  }

  @Override
  public void setCount(int unread) {
    if (!isPanelShown()) {
      return;
    }
    panel.setCount(unread);
  }

  @Override
  public void onLockChanged(boolean lock) {
    if (callback != null) {
      ToastUtils.show(
          ResUtils.getStringRes(
              lock ? "m4399_ope_fab_lock_touch_prompt" : "m4399_ope_fab_unlock_prompt"));
    }
  }

  @Override
  public void setPanelLocked(boolean lock) {
    if (!isPanelShown()) {
      return;
    }
    panel.setLocked(lock);
  }

  @Override
  public void setCallback(FabConfig.FabListener listener) {
    callback = listener;
  }

  @Override
  public void onStopped(Activity activity) {
    // 1. panel shown
    // 2. panel dismissed
    if (panel.isShown()) {
      panel.hide(false);
    }
  }

  @Override
  public void onStarted(Activity activity) {
    // Reopening after onStopped goes through open, which does nothing if the panel already reports
    // itself shown.
    open();
  }

  @Override
  public void onPanelShown(boolean hidden) {
    if (callback != null) {
      callback.onResult(hidden);
    }
  }

  /**
   * Monitor the screen size changed and change fab position to adapt it.
   *
   * @param desktopWidth  The desktop width .
   * @param desktopHeight The desktop height.
   */
  @Override
  public void onScreenChanged(int desktopWidth, int desktopHeight) {
    // Dismiss transient menu items.
    menu.dismiss();
    stateManager.reset();
    // Change the coordinates of fab for the new size.
    stateManager.setScreenSize(desktopWidth, desktopHeight);

    if (callback != null) {
      ActionStats.record(1);
    }
  }

  @Override
  public void onDismissed() {
    // Dismiss the fab.
    AppContext.getInstance().getToggleFlags().setEnabled(false);
    // Unlike dismiss, this also turns off the toggle flag in the shared app context. It leaves the
    // panel listener and the state manager as they are.
    panel.hide(false);
    layoutWatcher.detach();
  }

  public void showRedDot(boolean show) {
    // true becomes a count of 1 and false a count of 0, so setCount's shown-panel rule applies
    // here too.
    setCount(show ? 1 : 0);
  }

  public void updateDelay(int delay) {
    if (panel != null) {
      panel.setDelay(delay);
    }
  }

  /**
   * The state manager and the panel expand together, so onBackPressed, which asks the state
   * manager, sees the expanded state and collapses first.
   */
  public void expand() {
    stateManager.expand();
    panel.expand();
  }
}
