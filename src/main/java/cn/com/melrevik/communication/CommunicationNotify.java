package cn.com.melrevik.communication;

/**
 * Listener a host hands to the platform channel for its state changes.
 */
public interface CommunicationNotify {
}
