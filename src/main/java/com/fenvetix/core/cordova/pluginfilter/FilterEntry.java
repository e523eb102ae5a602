package com.fenvetix.core.cordova.pluginfilter;

/**
 * One entry of a plugin filter file: the hosts (comma-separated) and what they are allowed and
 * denied ("*" for all).
 */
public class FilterEntry {
    private String hosts;
    private String allow;
    private String deind;

    public String getHosts() {
        return hosts;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public String getAllow() {
        return allow;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }

    public String getDeind() {
        return deind;
    }

    public void setDeind(String deind) {
        this.deind = deind;
    }
}
