// Stand-in for the ID-card/passport recognition engine (the SDK maker's native library, which can't
// be had): called members only. The engine needs the maker's licence, so it refuses: it reads no
// machine-readable zone from any image.
package dalbelia.idcard.android;

public class IDCardAPI {
	/** The engine's answer without a licence. */
	static final int NOT_AUTHORISED = -10015;

	public int GetAcquireSignalType(byte[] mrzbuffer, int mrzrecogcount, int mrzgetrotatedegree) {
		return NOT_AUTHORISED;
	}

	public int GetAcquireMRZSignal(byte[] mrzbuffer, int mrzrecogcount, int mrzgetrotatedegree,
			int[] mrzrotatedegree) {
		return NOT_AUTHORISED;
	}
}
