/*
 * Registry of channels keyed by id: each non-empty id gets one TerminalCommunicationHandler,
 * created on first request and returned on every later one.
 */
package cn.com.melrevik.communication.core;

import cn.com.melrevik.communication.TerminalCommunication;
import cn.com.melrevik.communication.TerminalCommunicationList;

import java.util.HashMap;
import java.util.Map;

/**
 * 通信通道表
 */
public class TerminalCommunicationListImpl implements TerminalCommunicationList {
    private volatile Map communications = new HashMap();

    /**
     * 获取通信通道
     *
     * @param id 通道ID
     * @return 通信通道
     */
    @Override
    public final synchronized TerminalCommunication getCommunication(String id) {
        TerminalCommunication c = null;
        // A null or empty id returns null and stores nothing.
        if (id == null || id.length() == 0){
            return c;
        }
        // Lookup and insert run under the instance lock, so two threads asking for a new id share
        // one channel.
        if ((c = (TerminalCommunication) communications.get(id)) == null) {
            c = new TerminalCommunicationHandler();
            communications.put(id, c);
        }
        return c;
    }
}
