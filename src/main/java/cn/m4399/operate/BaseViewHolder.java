/*
 * Base for list row holders: createView builds a row once, and bind fills it for each item
 * position.
 */
package cn.m4399.operate;

import android.view.View;

/**
 * A list row's view holder for CheckableListAdapter: makes the row view (kept as the view's tag)
 * and binds an item to it.
 */
public abstract class BaseViewHolder<M> {
    public View itemView;

    /** Inflates the row layout, remembers this holder as its tag, and finds its views. */
    public View createView(int layoutRes) {
        itemView = SdkContext.inflate(layoutRes);
        // Storing the holder as the tag lets an adapter recover it from a reused row view.
        itemView.setTag(this);
        bindViews(itemView);
        return itemView;
    }

    public abstract void bindViews(View view);

    public abstract void bind(int position, M item);
}
