package cn.com.melrevik.tsm.business;

/**
 * Further business steps of the manager beside install and trade; the manager holds one
 * (BusinessManagerImpl) and calls none of them yet.
 */
public interface BusinessExtend {
}
