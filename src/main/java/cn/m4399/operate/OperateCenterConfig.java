/*
 * Holds the game-set SDK options in one object that only its Builder fills; the setters write
 * straight into the instance that build returns. OperateCenter reads it for init and for
 * recharge's excess flag.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * What the game sets before OperateCenter.init: game key, orientation (0 landscape, 1 portrait),
 * debug, the float logo's style and side, notch handling. Built with the Builder.
 */
public class OperateCenterConfig {

    /**
     * Which look the float logo uses; the first style is the default.
     */
    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }

    /**
     * Which edge the float window sits on; left is the default.
     */
    public enum PopWinPosition {
        POS_LEFT, POS_RIGHT, POS_TOP, POS_BOTTOM
    }

    /**
     * The context handed to the Builder, kept as given.
     */
    private final Context context;
    private String gameKey;
    private boolean debugEnabled;
    /**
     * Landscape unless the game sets otherwise; any int the game passes is stored as is.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private boolean supportExcess;
    private PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
    private PopWinPosition popWinPosition = PopWinPosition.POS_LEFT;
    private boolean compatNotch;

    /**
     * Private, so a config can only come from the Builder.
     */
    private OperateCenterConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getGameKey() {
        return gameKey;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /** 0 landscape, 1 portrait (ActivityInfo's values). */
    public int getOrientation() {
        return orientation;
    }

    public boolean isPortrait() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** The requested orientation for the SDK's own login screens. */
    public int getLoginOrientation() {
        // Only exact portrait maps to portrait; every other stored value, sensor or reverse
        // variants included, falls back to landscape.
        return isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    public PopLogoStyle getPopLogoStyle() {
        return popLogoStyle;
    }

    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    public boolean compatNotch() {
        return compatNotch;
    }

    /**
     * Each setter returns the builder for chaining and may be called any number of times, with the
     * last call winning.
     */
    public static class Builder {
        private final OperateCenterConfig config;

        public Builder(Context context) {
            // The config exists from the start, so build hands back this same object, and a setter
            // called after build still changes it.
            config = new OperateCenterConfig(context);
        }

        public Builder setGameKey(String gameKey) {
            config.gameKey = gameKey;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            config.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            config.supportExcess = supportExcess;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle style) {
            config.popLogoStyle = style;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition position) {
            config.popWinPosition = position;
            return this;
        }

        public Builder compatNotch(boolean compatNotch) {
            config.compatNotch = compatNotch;
            return this;
        }

        public OperateCenterConfig build() {
            return config;
        }
    }
}
