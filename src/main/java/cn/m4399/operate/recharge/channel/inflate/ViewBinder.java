package cn.m4399.operate.recharge.channel.inflate;

import android.view.View;

/**
 * Base of items that attach themselves to their view as its tag.
 */
public abstract class ViewBinder {
    /**
     * Subclasses that override this must call super to keep the tag.
     */
    public void bindView(View container) {
        container.setTag(this);
    }
}
