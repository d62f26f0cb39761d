/*
 * Holds an enabled flag and a string value that start disabled; the accessors are private, so
 * other classes set and read the public fields directly.
 */
package cn.m4399.operate;

public class ConfigHolder {
    public boolean enabled = false;
    public String value = "";

    private void setValue(String value) {
        this.value = value;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean isEnabled() {
        return this.enabled;
    }

    private String getValue() {
        return this.value;
    }
}
