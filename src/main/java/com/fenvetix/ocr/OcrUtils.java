package com.fenvetix.ocr;

/**
 * The bank-card OCR result as the screens pass it on: number, card image and bank details.
 */
public class OcrUtils {
	public String cardNumber;
	public int[] picPixels;
	public String bankName;
	public String bankCode;
	public String cardName;
	public String cardType;

	/** The recognised number without the engine's blanks and fill characters. */
	public static String joinWords(String words) {
		if (words == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < words.length(); i++) {
			char c = words.charAt(i);
			if (c != '\0' && !Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
