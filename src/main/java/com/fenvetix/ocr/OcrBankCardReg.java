package com.fenvetix.ocr;

import android.content.Intent;

/**
 * Bank-card recognition result for the caller of the scanner.
 */
public class OcrBankCardReg {

	/** The result intent of a recognised card, the extras named as the scanner names them. */
	public static Intent buildResultIntent(OcrUtils result) {
		Intent intent = new Intent();
		intent.putExtra("cardNumber", result.cardNumber);
		intent.putExtra("PicR", result.picPixels);
		intent.putExtra("bankName", result.bankName);
		intent.putExtra("bankCode", result.bankCode);
		intent.putExtra("cardName", result.cardName);
		intent.putExtra("cardType", result.cardType);
		return intent;
	}
}
