/*
 * Hands out one shared channel table, created lazily on the first call; synchronization stops
 * concurrent first callers from creating two tables.
 */
package cn.com.melrevik.communication;

import cn.com.melrevik.communication.core.TerminalCommunicationListImpl;

public class CommunicationFactory {
    private static TerminalCommunicationList list;

    /**
     * 获取通信通道表
     *
     * @return 通信通道表
     */
    public static synchronized TerminalCommunicationList getCommunicationList() {
        if (list == null) {
            list = new TerminalCommunicationListImpl();
        }
        return list;
    }
}
