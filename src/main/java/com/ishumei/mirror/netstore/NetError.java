/*
 * Plain mutable record of one failed network request: exception text, URL, network description,
 * DNS information and time. Fields are public and also reachable through getters and setters;
 * NetErrorDao fills one from a stored row.
 */
package com.ishumei.mirror.netstore;

public class NetError {

    public String dns;

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String exception;

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String network;

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    /**
     * When filled by NetErrorDao, holds the save time in milliseconds as a decimal string.
     */
    public String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


}
