/*
 * Declares the calls an owner makes on the button: show with a BallModel, optionally with a click
 * listener. The owner can also open, close or release it, and set its unread count, lock and
 * listener.
 */
package cn.m4399.operate;

/**
 * What the user-center button offers its owner: opening and closing it, its prompt bubbles, the
 * unread count and the touch lock.
 */
public interface FabCallback {
    void show(FabConfig.BallModel model, FabConfig.ClickListener listener);

    void show(FabConfig.BallModel model);

    void close();

    void open();

    void release();

    boolean isPanelShown();

    void onBackPressed();

    void refreshMenu();

    void setCount(int unread);

    void setPanelLocked(boolean lock);

    void setCallback(FabConfig.FabListener listener);
}
