/*
 * Shows a web page in an AlWebView, either embedded in a host activity or as a dialog. Builder
 * packs the entry url, title and navigation mode into an argument Bundle and then builds, adds,
 * replaces, shows or starts the fragment in a container activity. onCreate reads the entry url,
 * initViews builds the navigation bar and web clients, and onViewCreated loads the url, so
 * initViews must have run by then. After each page finishes the bar's buttons are rebound, and a
 * load failure swaps the web view for an error view with retry and settings actions.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebView;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;
import cn.m4399.operate.support.component.webview.LoadListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

public class HtmlFragment extends AbsFragment implements LoadListener {

  public static final String NAVIGATION_KEY = "HtmlFragment.KEY_NAVIGATION";
  public static final String ENTRY_URL_KEY = "HtmlFragment.KEY_ENTRY_URL";

  public AlWebView webView;
  public DialogBuilder navigationBar;
  public String entryUrl;

  public View errorView;
  public FileChooseWebChromeClient chromeClient;

  /**
   * Static accessor the anonymous web view client uses to reach the bar.
   */
  public static DialogBuilder getNavigationBar(HtmlFragment fragment) {
    return fragment.navigationBar;
  }

  public static void bindNavigationClose(HtmlFragment fragment) {
    // Binds the return button, not the close button, to closeFragment.
    fragment.bindNavigationReturn();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {

    public Class<? extends HtmlFragment> fragmentClass = HtmlFragment.class;
    public final Bundle args = new Bundle();

    public Builder setFragmentClass(Class<? extends HtmlFragment> clazz) {
      this.fragmentClass = clazz;
      return this;
    }

    /**
     * Entry url for HtmlFragment
     *
     * @param entryUrl url loaded first by the web view.
     * @return current builder
     */
    public Builder setEntryUrl(String entryUrl) {
      args.putString(ENTRY_URL_KEY, entryUrl);
      return this;
    }

    public Builder setTitle(String title) {
      // Both title setters write the same key, so the later call replaces the earlier one.
      args.putString(KEY_FRAGMENT_TITLE, title);
      return this;
    }

    public Builder setTitleRes(Integer resId) {
      args.putInt(KEY_FRAGMENT_TITLE, resId);
      return this;
    }

    /**
     * Set display mode of the navigation bar.
     *
     * @param mode See {@link DialogBuilder#MODE_INSIDE},
     *             {@link DialogBuilder#MODE_OUTSIDE},
     *             {@link DialogBuilder#MODE_NONE}.
     * @return current builder
     */
    public Builder setNavigation(int mode) {
      args.putInt(NAVIGATION_KEY, mode);
      return this;
    }

    public AbsFragment build() {
      return AbsFragment.newInstance(fragmentClass, args);
    }

    public void addFragmentWithBackStack(FragmentActivity activity, boolean addBackStack) {
      // Both add methods do nothing unless the activity is an AbsActivity.
      if (activity instanceof AbsActivity) {
        AbsFragment fragment = build();
        ((AbsActivity) activity).replaceFragment(fragment, addBackStack);
      }
    }

    public void addFragment(FragmentActivity activity) {
      if (activity instanceof AbsActivity) {
        AbsFragment fragment = build();
        ((AbsActivity) activity).addFragment(fragment);
      }
    }

    public void show(FragmentActivity activity) {
      AbsFragment fragment = build();
      // The fragment class name serves as the transaction tag.
      fragment.show(activity.getSupportFragmentManager(), fragmentClass.getName());
    }

    public void startInContainer(Activity activity, Class<? extends AbsActivity> containerClass) {
      // Passes the class and args rather than a built instance, so the container activity creates
      // the fragment itself under a fullscreen theme.
      AbsActivity.createStarter(activity, containerClass)
          .setEntryFragment(fragmentClass)
          .setThemeRes(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
          .setArgs(args)
          .start();
    }
  }

  @Override
  public boolean interceptBack() {
    return false;
  }

  @Override
  public int getLayoutRes() {
    return ResUtils.getLayout("m4399_ope_support_fragment_html");
  }

  private DialogBuilder createNavigationBar() {
    // With arguments but no mode key the bar defaults to outside; with no arguments at all no bar
    // is shown.
    int mode = getArguments() != null
        ? getArguments().getInt(NAVIGATION_KEY, DialogBuilder.MODE_OUTSIDE)
        : DialogBuilder.MODE_NONE;

    if (mode == DialogBuilder.MODE_INSIDE || mode == DialogBuilder.MODE_OUTSIDE) {
      // The chosen stub is inflated first, so the DialogBuilder constructor can then find the bar
      // id in rootView; a title is applied only in outside mode.
      int navStubId = mode == DialogBuilder.MODE_INSIDE
          ? ResUtils.getId("m4399_webview_stub_inside_nav")
          : ResUtils.getId("m4399_webview_stub_outside_nav");
      ((ViewStub) findView(navStubId)).inflate();
      DialogBuilder bar = new DialogBuilder(rootView);
      final String title = getTitle();
      if (mode == DialogBuilder.MODE_OUTSIDE && !TextUtils.isEmpty(title)) {
        bar.setTitle(title);
      }
      return bar;
    } else {
      // The placeholder keeps navigationBar non-null so later setReturnListener calls need no mode
      // checks.
      return new DialogBuilder.PlaceholderNavigationBar(getContext());
    }
  }

  private void bindNavigationReturn() {
    navigationBar.setReturnListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeFragment();
      }
    });
  }

  /**
   * Reads the entry url from the arguments.
   *
   * @return Is the current state of this fragment valid.
   */
  @Override
  public boolean isStateValid() {
    // A missing url becomes the empty string; the method always reports the state as valid.
    entryUrl = getArguments() != null ?
        getArguments().getString(ENTRY_URL_KEY, "") : "";
    return true;
  }

  @Override
  public void initViews() {
    navigationBar = createNavigationBar();

    webView = (AlWebView) findView(ResUtils.getId("m4399_webview_parent"));
    webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
      @Override
      public void onPageFinished(WebView view, final String url) {
        // Runs after every page load, so the buttons track history: with history to go back to,
        // return steps back and close is shown and closes the fragment; otherwise return closes
        // the fragment.
        if (HtmlFragment.this.webView.canGoBackFrom(url)) {
          HtmlFragment.getNavigationBar(HtmlFragment.this)
              .setReturnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  HtmlFragment.this.webView.goBack();
                }
              })
              .setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  HtmlFragment.this.closeFragment();
                }
              });
        } else {
          bindNavigationClose(HtmlFragment.this);
        }

        super.onPageFinished(view, url);
      }
    });
    chromeClient = new FileChooseWebChromeClient(this, webView);
    webView.setWebChromeClient(chromeClient);
  }

  /**
   * A fragment shown as a dialog is dismissed; an embedded one uses AbsFragment's goBack.
   */
  public void closeFragment() {
    if (getDialog() != null) {
      dismiss();
    } else {
      goBack();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwards picker results to the chrome client created in initViews, which completes
    // file-chooser requests.
    chromeClient.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Called here so entryUrl is filled before onViewCreated loads it; the result is ignored.
    isStateValid();

    setStyle(DialogFragment.STYLE_NORMAL, SdkContext.getActivityTheme());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);

    // Back presses and outside touches do not close the dialog, so it closes only through
    // closeFragment.
    dialog.setCancelable(false);

    Window window = dialog.getWindow();
    if (null != window) {
      window.setWindowAnimations(SdkContext.getOptions().windowAnimations);
    }

    return dialog;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The inner native WebView is looked up by id and destroyed to release its resources when the
    // fragment goes away.
    final WebView nativeWebView = (WebView) webView
        .findViewById(ResUtils.getId("m4399_native_webview"));
    if (null != nativeWebView) {
      nativeWebView.destroy();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // This fragment is the load listener, so load failures arrive in onLoadError.
    webView.load(entryUrl, this, getJsBridges());
  }

  /**
   * Subclasses override this to supply URL interceptors for the page; the default supplies none.
   */
  public UrlInterceptor[] getJsBridges() {
    return new UrlInterceptor[0];
  }


  @Override
  public void onLoadError(String code, String msg) {
    // Inflated lazily on the first error and reused afterwards, since its stub can be inflated
    // only once.
    if (errorView == null) {
      errorView = ((ViewStub) findView(ResUtils.getId("m4399_webview_stub_error_view")))
          .inflate();
    }

    errorView.setVisibility(View.VISIBLE);
    webView.setVisibility(View.GONE);
    // With the page hidden there is no history to step back through, so return is rebound to close
    // the fragment.
    bindNavigationReturn();

    errorView.findViewById(ResUtils.getId("m4399_webview_error_view_container"))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            // Retry restores the web view and reloads the entry url with history cleared, so back
            // cannot return to the failed state.
            webView.loadUrlClearingHistory(entryUrl);
          }
        });
    errorView.findViewById(ResUtils.getId("m4399_webview_error_view_header"))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The header opens the system Settings screen.
            startActivity(new Intent(Settings.ACTION_SETTINGS));
          }
        });
  }

}
