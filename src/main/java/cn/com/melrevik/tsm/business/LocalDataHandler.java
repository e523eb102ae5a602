package cn.com.melrevik.tsm.business;

/**
 * Host-side store a host hands to the business manager for data kept on the phone.
 */
public interface LocalDataHandler {
}
