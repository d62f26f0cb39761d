package cn.m4399.operate;

/**
 * Runs once init has loaded the config and the user: the game is in front, so the
 * anti-addiction controller starts counting play time.
 */
public class ModuleInitializer {
    public void init() {
        AppContext.getInstance().getAntiCheat().setForeground(true);
    }
}
