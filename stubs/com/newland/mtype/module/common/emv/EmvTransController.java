// Stand-in for the Newland device SDK (no registry serves it): the controller of one EMV run.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

public interface EmvTransController {
	void startEmv(int transType, int processType, BigDecimal amount, boolean forceOnline);

	void selectApplication(byte[] aid);

	EmvTransInfo secondIssuance(SecondIssuanceRequest request);

	void cancelEmv(boolean reversal);
}
