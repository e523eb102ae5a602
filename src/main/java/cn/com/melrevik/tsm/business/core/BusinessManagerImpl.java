/*
 * Wires one shared CardBusinessBasic into the install, trade and extend helpers, so the APDU
 * handler, local data handler and session header set here are the state all three work with. Each
 * setter forwards to that shared object and ignores a BusinessRuntimeException.
 */
package cn.com.melrevik.tsm.business.core;

import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.tsm.business.BusinessExtend;
import cn.com.melrevik.tsm.business.BusinessManager;
import cn.com.melrevik.tsm.business.CardAppInstall;
import cn.com.melrevik.tsm.business.CardAppTrade;
import cn.com.melrevik.tsm.business.LocalDataHandler;

public class BusinessManagerImpl implements BusinessManager {
	private CardBusinessBasic basic = new CardBusinessBasic();
	private CardAppInstallImpl install = new CardAppInstallImpl(basic);
	private CardAppTradeImpl trade = new CardAppTradeImpl(basic);
	private BusinessExtend extend = new BusinessExtendImpl(basic);

	@Override
	public final CardAppInstall getCardAppInstall() {
		return this.install;
	}

	@Override
	public final void setApduHandler(ApduHandler apduHandler) {
		try {
			this.basic.setApduHandler(apduHandler);
		} catch (BusinessRuntimeException e) {
		}
	}

	@Override
	public final void setLocalDataHandler(LocalDataHandler localDataHandler) {
		try {
			this.basic.setLocalDataHandler(localDataHandler);
		} catch (BusinessRuntimeException e) {

		}
	}

	@Override
	public final void setInitData(byte[] bArr) {
		try {
			this.basic.setSessionHeader(bArr);
		} catch (BusinessRuntimeException e) {

		}
	}

	@Override
	public final CardAppTrade getCardAppTrade() {
		return this.trade;
	}
}
