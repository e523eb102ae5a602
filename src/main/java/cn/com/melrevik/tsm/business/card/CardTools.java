package cn.com.melrevik.tsm.business.card;

import cn.com.melrevik.util.FM_Bytes;

/**
 * Helpers of the card managers.
 */
public class CardTools {
	/** The printed number of a card: its four-byte card id read as an unsigned decimal. */
	public static String formatCardNo(byte[] cardId) {
		if (cardId == null || cardId.length == 0) {
			return null;
		}
		return String.valueOf(FM_Bytes.bytesToLong(cardId));
	}
}
