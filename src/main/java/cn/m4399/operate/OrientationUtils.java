package cn.m4399.operate;

/**
 * The game's screen orientation as the SDK's windows follow it (0 landscape, 1 portrait),
 * taken from OperateCenterConfig at init.
 */
public class OrientationUtils {
    private static int orientation;

    public void init() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        orientation = config == null ? 0 : config.getOrientation();
    }

    public static int getOrientation() {
        return orientation;
    }
}
