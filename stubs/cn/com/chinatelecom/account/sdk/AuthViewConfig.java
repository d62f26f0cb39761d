/*
 * Collects click listeners by view id through a chained builder.
 */
package cn.com.chinatelecom.account.sdk;

import android.util.SparseArray;
import android.view.View;

/** Stand-in for the CtAuth SDK's auth page view settings: click listeners by view id. */
public class AuthViewConfig {
    public final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

    public static class Builder {
        private final AuthViewConfig config = new AuthViewConfig();

        public Builder setViewClickListener(int viewId, View.OnClickListener listener) {
            config.clickListeners.put(viewId, listener);
            return this;
        }

        public AuthViewConfig build() {
            return config;
        }
    }
}
