/*
 * Reads the user from the AppContext singleton at call time and hands it to the float window's
 * update, with null as the first argument.
 */
package cn.m4399.operate;

/**
 * Runs once init has loaded the config and the user: the user-center button follows the user
 * from here on (shown at once when the user is already signed in).
 */
public class ModuleInitializer {
    public void init() {
        AppContext app = AppContext.getInstance();
        app.getFloatWindow().update(null, app.getUserInfo());
    }
}
