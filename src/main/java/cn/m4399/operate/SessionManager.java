/*
 * Keeps one PingMonitor and the address it was last started on, and starts it again only when a
 * different address arrives.
 */
package cn.m4399.operate;

/**
 * The session's network watch: the ping address the game config names and the monitor pinging it
 * from the moment the config names it.
 */
public class SessionManager {
    private final PingMonitor pingMonitor = new PingMonitor();
    private String pingAddress = "";

    /** A new address starts the monitor on it; the same address again keeps the one loop running. */
    public void setPingAddress(String address) {
        // Null counts as "", and since the field starts as "", an empty or null address never
        // starts the monitor.
        String next = address == null ? "" : address;
        if (!next.equals(pingAddress)) {
            this.pingAddress = next;
            pingMonitor.startPing(next);
        }
    }

    public String getPingAddress() {
        return pingAddress;
    }

    public PingMonitor getPingMonitor() {
        return pingMonitor;
    }
}
