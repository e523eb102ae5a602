package cn.com.melrevik.script;

import cn.com.melrevik.script.core.ScriptHandlerImpl;

/**
 * Makes the script handlers of the client.
 */
public class ScriptHandlerFactory {
	private static final ScriptHandlerFactory INSTANCE = new ScriptHandlerFactory();

	public static ScriptHandlerFactory getInstance() {
		return INSTANCE;
	}

	public static ScriptHandler getScriptHandler(ApduHandler handler) {
		return new ScriptHandlerImpl(handler);
	}
}
