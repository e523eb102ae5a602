package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.core.MessageHandler;

/**
 * The one message handler of the client, holding the message definitions once loaded.
 */
public class MessageHandleFactory {
	private static MessageHandler handler;

	public static synchronized MessageHandler getMessageHandler() {
		if (handler == null) {
			handler = new MessageHandler();
		}
		return handler;
	}
}
