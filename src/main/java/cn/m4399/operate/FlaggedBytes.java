/*
 * Pairs a boolean with a byte array and keeps the array as given. The accessors are private, so
 * other classes read and write the public fields directly.
 */
package cn.m4399.operate;

public final class FlaggedBytes {
    public boolean flag;
    public byte[] data;

    public FlaggedBytes(boolean flag, byte[] data) {
        this.flag = flag;
        this.data = data;
    }

    private boolean getFlag() {
        return this.flag;
    }

    private byte[] getData() {
        return this.data;
    }

    private void setFlag(boolean flag) {
        this.flag = flag;
    }

    private void setData(byte[] data) {
        this.data = data;
    }
}
