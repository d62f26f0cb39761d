/*
 * Adapts a caller-supplied list to an AbsListView in which one row is checked at a time. Rows are
 * built by an instance of the given holder class, recognised again through the view's tag on
 * reuse, and bound per position. An optional filter decides which items are enabled; disabled rows
 * are dimmed and are skipped when checking by match. The checked row is read from the list view's
 * checked position and shown by selecting the row's container view.
 */
package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public class CheckableListAdapter<M> extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, so addItems appends to a list the caller also
     * sees.
     */
    public final List<M> items;
    public final AbsListView listView;
    public final Class<? extends BaseViewHolder<M>> holderClass;
    public final int layoutRes;
    public Filter<M> itemFilter;

    public CheckableListAdapter(AbsListView listView, List<M> items, Class<? extends BaseViewHolder<M>>
            holderClass, int layoutRes) {
        this.listView = listView;
        this.items = items;
        this.holderClass = holderClass;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void checkItem(int position) {
        this.listView.setItemChecked(position, true);
        this.notifyDataSetChanged();
    }

    public void setItemFilter(Filter<M> filter) {
        this.itemFilter = filter;
    }

    @Override
    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object holder = null;
        // A recycled view is reused only if its tag is an instance of holderClass; otherwise
        // holder stays null and the view is returned without being rebound.
        if (convertView == null) {
            holder = Instances.create(this.holderClass);
            if (holder != null) {
                convertView = ((BaseViewHolder) holder).createView(layoutRes);
            }
        } else {
            Object tag = convertView.getTag();
            if (holderClass.isInstance(tag)) {
                holder = holderClass.cast(tag);
            }
        }

        if (holder != null) {
            // Disabled rows, those the filter rejects, are drawn at 0.8 alpha.
            convertView.setAlpha(this.isEnabled(position) ? 1.0F : 0.8F);
            convertView.setEnabled(this.isEnabled(position));
            // Only one position can read as checked: the one getCheckedItemPosition reports.
            boolean checked = ((AbsListView) parent).getCheckedItemPosition() == position;
            View container = convertView.findViewById(ResUtils.id("m4399_item_view_container"));
            if (container != null) {
                container.setSelected(checked);
            }
            ((BaseViewHolder) holder).bind(position, getItem(position));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return this.itemFilter == null || this.itemFilter.accept(this.getItem(position));
    }

    /**
     * Checks the first item that both passes itemFilter and matches; if no item qualifies, nothing
     * changes. Unlike checkItem, it does not call notifyDataSetChanged.
     */
    public void checkFirstMatching(Filter<M> matcher) {
        for (int i = 0; i < this.items.size(); ++i) {
            M item = this.items.get(i);
            boolean enabled = true;
            if (this.itemFilter != null) {
                enabled = this.itemFilter.accept(item);
            }

            if (enabled && matcher.accept(item)) {
                this.listView.setItemChecked(i, true);
                break;
            }
        }

    }

    public void addItems(List<M> newItems) {
        this.items.addAll(newItems);
        this.notifyDataSetChanged();
    }
}
