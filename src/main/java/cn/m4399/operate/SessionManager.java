package cn.m4399.operate;

/**
 * The session's network watch: the ping address the game config names and the monitor pinging it
 * from the moment the config names it.
 */
public class SessionManager {
    private final PingMonitor pingMonitor = new PingMonitor();
    private String pingAddress = "";

    public void setPingAddress(String address) {
        this.pingAddress = address == null ? "" : address;
        pingMonitor.startPing(pingAddress);
    }

    public String getPingAddress() {
        return pingAddress;
    }

    public PingMonitor getPingMonitor() {
        return pingMonitor;
    }
}
