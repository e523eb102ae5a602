/*
 * Forwards the two signal calls to one IDCardAPI instance created along with each holder, passing
 * the arguments through and returning the engine's int result unchanged.
 */
package dalbelia.idcard.android;

/**
 * 证件服务接口
 * 
 */
public class IDCardHolderAPI {

	IDCardAPI InitialIDCardEngine = new IDCardAPI();

	public int GetAcquireSignalType(byte[] mrzbuffer, int mrzrecogcount,
			int mrzgetrotatedegree) {

		int sign = 0;

		sign = InitialIDCardEngine.GetAcquireSignalType(mrzbuffer,
				mrzrecogcount, mrzgetrotatedegree);
		return sign;
	}

	public int GetAcquireMRZSignal(byte[] mrzbuffer, int mrzrecogcount,
			int mrzgetrotatedegree, int[] mrzrotatedegree) {

		int sign = 0;

		sign = InitialIDCardEngine.GetAcquireMRZSignal(mrzbuffer,
				mrzrecogcount, mrzgetrotatedegree, mrzrotatedegree);
		return sign;
	}

}
