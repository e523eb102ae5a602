/*
 * Keeps one lazily created factory that maps each of five ETagType keys (S, N, U, H, G) to its own
 * StringValueHandler. The map is filled once, when the instance is first built, and getHandler
 * only reads it afterwards.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.communication.message.enumerate.ETagType;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 串值处理器工厂类
 */
public class HandlerFactory {
	/** 唯一实例 */
	private static HandlerFactory instance;
	/** 处理器映射表 */
	private Map handlers = new HashMap();
	
	/** 私有构造函数 */
	private HandlerFactory() {
		// The handlers are registered here, so the map is complete before getInstance returns the
		// instance.
		registerHandlers();
	}
	
	/** 返回唯一实例 */
	public static HandlerFactory getInstance() {
		// The instance is created on the first call only, and each later call returns that same
		// object.
		if (instance == null) {
			instance = new HandlerFactory();
		}
		return instance;
	}

	private final void registerHandlers() {
		try {
			handlers.put(ETagType.S, new StringValueHandler4asc());
			handlers.put(ETagType.N, new StringValueHandler4cn());
			handlers.put(ETagType.U, new StringValueHandler4utf());
			handlers.put(ETagType.H, new StringValueHandler4hex());
			handlers.put(ETagType.G, new StringValueHandler4gbk());
		} catch (IgnoredException ex) {
		}
	}
	
	/** 返回编解码处理器 */
	public final StringValueHandler getHandler(ETagType tagType) {
		StringValueHandler handler = null;
		try {
			// HashMap.get returns null for a tag type that was never registered, and also for a
			// null key, so callers must check the result for null.
			handler = (StringValueHandler) handlers.get(tagType);
		} catch (IgnoredException ex) {
		}
		
		return handler;
	}
}
