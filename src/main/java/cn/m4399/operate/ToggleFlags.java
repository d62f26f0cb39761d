/*
 * Holds two mutable flags, shown and enabled, both true until a setter changes them.
 */
package cn.m4399.operate;

/**
 * General toggle flags.
 */
public class ToggleFlags {
    public boolean shown = true;
    public boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getShown() {
        return shown;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
