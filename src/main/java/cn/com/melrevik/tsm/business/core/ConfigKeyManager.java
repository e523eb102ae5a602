/*
 * Builds a fixed table of three key configurations when the manager is constructed and serves them
 * by index. loadKeys fills the map for indices 0, 1 and 2, each with a key value and a key
 * parameter converted from hex text, and getKey looks up an index in that map.
 */
package cn.com.melrevik.tsm.business.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 密钥配置信息管理
 */
public class ConfigKeyManager {
	/**
	 * Keyed by each ConfigKey's own index, so entries are looked up by that index.
	 */
	private Map keyMap; // 密钥的存储容器

	
	public ConfigKeyManager() {
		keyMap = new HashMap();
		// Keys are loaded in the constructor, so getKey can be used right after construction.
		loadKeys();
	}

	/**
	 * 初始化各个索引的密钥信息.
	 */
	private final void loadKeys() {
		// A ConfigKeyRuntimeException is swallowed, and only the keys put into the map before it
		// was thrown remain.
		try {
			ConfigKey mtKey1 = new ConfigKey();
			mtKey1.setIndex(0);
			mtKey1.setKeyValue(FM_Bytes.hexToBytes(FM_Exception.FM_Exception(5, 66, "")));
			mtKey1.setKeyParam(FM_Bytes.hexToBytes(FM_Utils.unscrambleUtilsText(4, 120, "")));
			keyMap.put(mtKey1.getIndex(), mtKey1);

			ConfigKey cpuKey = new ConfigKey();
			cpuKey.setIndex(1);
			cpuKey.setKeyValue(FM_Bytes.hexToBytes(FM_Int.unscrambleIntText(5, "")));
			cpuKey.setKeyParam(FM_Bytes.hexToBytes(FM_Bytes.unscrambleBytesText("", 5, 61)));
			keyMap.put(cpuKey.getIndex(), cpuKey);

			ConfigKey checkkey = new ConfigKey();
			checkkey.setIndex(2);
			checkkey.setKeyValue(FM_Bytes.hexToBytes(FM_Int.unscrambleIntText(4, "")));
			checkkey.setKeyParam(FM_Bytes.hexToBytes(FM_Long.unscrambleLongText("", 5)));
			keyMap.put(checkkey.getIndex(), checkkey);
		} catch (ConfigKeyRuntimeException e) {
		}
	}

	/**
	 * 根据索引获取密钥配置
	 *
	 * @param keyIndex
	 *            密钥索引
	 * @return 对应索引的密钥信息
	 */
	public final ConfigKey getKey(int keyIndex) {
		// An index that was never loaded, such as 3, finds no entry and returns null.
		ConfigKey key = null;
		try {
			key = (ConfigKey) keyMap.get(keyIndex);
		} catch (ConfigKeyRuntimeException e) {
		}
		return key;
	}
}
