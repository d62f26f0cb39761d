/*
 * Keeps layout ids and transition animation ids set through a chained builder.
 */
package cn.com.chinatelecom.account.sdk;

/** Stand-in for the CtAuth SDK's auth page settings: layouts and transitions. */
public class AuthPageConfig {
    public int layoutId;
    public int privacyDialogLayoutId;
    public int startEnterAnim, startExitAnim, finishEnterAnim, finishExitAnim;

    public static class Builder {
        private final AuthPageConfig config = new AuthPageConfig();

        public Builder setAuthActivityLayoutId(int id) {
            config.layoutId = id;
            return this;
        }

        public Builder setPrivacyDialogLayoutId(int id) {
            config.privacyDialogLayoutId = id;
            return this;
        }

        public Builder setStartActivityTransition(int enter, int exit) {
            config.startEnterAnim = enter;
            config.startExitAnim = exit;
            return this;
        }

        public Builder setFinishActivityTransition(int enter, int exit) {
            config.finishEnterAnim = enter;
            config.finishExitAnim = exit;
            return this;
        }

        public AuthPageConfig build() {
            return config;
        }
    }
}
