/*
 * Wraps an existing navigation bar view, found in a root view by the "m4399_navigation_bar" id,
 * and offers chained setters that wire its close button, return button, title and tool area.
 * PlaceholderNavigationBar builds an empty RelativeLayout carrying that same id and turns the
 * close, return and hide calls into no-ops, so callers can chain those calls when no real bar was
 * inflated. Tools come from a ViewStub in the bar, so a tool layout can be inflated into it only
 * once.
 */
package cn.m4399.operate.support.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

public class DialogBuilder {
  public static final int MODE_OUTSIDE = 0;
  public static final int MODE_INSIDE = 1;
  public static final int MODE_NONE = 2;

  public DialogBuilder(View rootView) {
    container = (ViewGroup) rootView
        .findViewById(ResUtils.getId("m4399_navigation_bar"));
  }

  /**
   * Every lookup below searches inside this view, so all ids must belong to the bar's layout.
   */
  public final ViewGroup container;

  public void setVisible(boolean visible) {
    container.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public static class PlaceholderNavigationBar extends DialogBuilder {
    public PlaceholderNavigationBar(Context context) {
      super(PlaceholderNavigationBar.createPlaceholder(context));
    }

    /**
     * Static because the constructor must build the view as the super() argument, before any
     * instance method can run.
     */
    public static ViewGroup createPlaceholder(Context context) {
      RelativeLayout placeholder = new RelativeLayout(context);
      placeholder.setId(ResUtils.getId("m4399_navigation_bar"));
      return placeholder;
    }

    @Override
    public DialogBuilder setCloseListener(View.OnClickListener listener) {
      return this;
    }

    @Override
    public DialogBuilder setReturnListener(View.OnClickListener listener) {
      return this;
    }

    @Override
    public DialogBuilder hideCloseButton() {
      return this;
    }
  }

  public DialogBuilder setCloseListener(View.OnClickListener listener) {
    // Forces the button visible, undoing an earlier hideCloseButton or a hidden default in the
    // layout.
    View view = container.findViewById(ResUtils.getId("m4399_nav_close"));
    view.setVisibility(View.VISIBLE);
    view.setOnClickListener(listener);
    return this;
  }

  public DialogBuilder setReturnListener(View.OnClickListener listener) {
    container.findViewById(ResUtils.getId("m4399_nav_return")).setOnClickListener(listener);
    return this;
  }

  public DialogBuilder hideCloseButton() {
    View view = container.findViewById(ResUtils.getId("m4399_nav_close"));
    // The lookup may find nothing, so hiding is skipped rather than failing.
    if (view != null) {
      view.setVisibility(View.GONE);
    }
    return this;
  }

  public DialogBuilder setTitle(Object resIdOrTitle) {
    TextView title = (TextView) container.findViewById(ResUtils.getId("m4399_nav_title"));
    // An Integer is used as a string resource id and a String as literal text; any other type, or
    // null, leaves the title unchanged.
    if (resIdOrTitle instanceof Integer) {
      title.setText(((Integer) resIdOrTitle).intValue());
    } else if (resIdOrTitle instanceof String) {
      title.setText(String.valueOf(resIdOrTitle));
    }
    return this;
  }

  /**
   * Pairs a view id inside a tool layout with its listener, for inflateToolWithClicks.
   */
  public static class ViewClick {
    public final int viewId;
    public final View.OnClickListener listener;

    public ViewClick(int viewId, View.OnClickListener listener) {
      this.viewId = viewId;
      this.listener = listener;
    }
  }

  /**
   * Inflates a layout into the navigation bar's tools container and sets a click
   * listener on its root view.
   *
   * @param resId layout id to add. The root view of layout will be included in navigation bar.
   */
  public DialogBuilder setToolClickListener(int resId, View.OnClickListener listener) {
    inflateTools(resId).setOnClickListener(listener);
    return this;
  }

  public DialogBuilder inflateToolWithClicks(int resId, ViewClick... clicks) {
    View navTools = inflateTools(resId);
    for (ViewClick item : clicks) {
      View view = navTools.findViewById(item.viewId);
      // Ids that the inflated layout does not contain are skipped silently.
      if (view != null) {
        view.setOnClickListener(item.listener);
      }
    }
    return this;
  }

  private View inflateTools(int resId) {
    ViewStub stub = (ViewStub) container.findViewById(ResUtils.getId("m4399_nav_tools_container"));
    stub.setLayoutResource(resId);
    // Inflating replaces the stub in the hierarchy, so a second tool inflation on the same bar
    // finds no stub.
    return stub.inflate();
  }

}
