package com.fenvetix.core.cordova.pluginfilter;

/**
 * The keys of a plugin filter file: {"whiteList":[{"hosts":[...],"allow":..,"deind":..}]}.
 */
public enum FilterCharacterLable {
    whiteList, hosts, allow, deind
}
