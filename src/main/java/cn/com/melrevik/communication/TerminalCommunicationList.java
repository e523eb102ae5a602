package cn.com.melrevik.communication;

/**
 * The client's communication channels to the platform, one per id.
 */
public interface TerminalCommunicationList {
    TerminalCommunication getCommunication(String id);
}
