package com.dalbelia.bankcard;

/**
 * Stand-in for the bank-card recognition engine (the SDK maker's native library, which can't be
 * had): called members only. The engine needs the maker's licence, so it refuses: it does not
 * initialise, finds no card edges and recognises nothing.
 */
public class BankCardAPI {
	/** The engine's answer without a licence. */
	static final int NOT_AUTHORISED = -10015;

	public int WTInitCardKernal(String devCode, int type) {
		return NOT_AUTHORISED;
	}

	public void WTUnInitCardKernal() {
	}

	public void WTSetROI(int[] roi, int width, int height) {
	}

	/** Leaves the edge flags and the number empty and answers the refusal. */
	public int RecognizeNV21(byte[] data, int width, int height, int[] edges, char[] number,
			int numberLength, int[] imageFormat, int[] image) {
		return NOT_AUTHORISED;
	}

	/** Bank details of a card number: none without a licence. */
	public String GetBankInfo(String cardNumber) {
		return "";
	}

	public String GetKernalVersion() {
		return "";
	}
}
