/*
 * Every card manager reads the card through the APDU handler passed to setApduHandler, and returns
 * its balance, transaction records, serial number, raw card ID, lock state and card type, each
 * able to fail with BusinessException.
 */
package cn.com.melrevik.tsm.business.card.base;

import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.tsm.business.exception.BusinessException;

import java.util.List;

public interface CardManager {
	public int getBalance() throws BusinessException;

	public void setApduHandler(ApduHandler paramApduHandler);

	public List getRecords() throws BusinessException;

	public String getSerialNumber() throws BusinessException;

	public byte[] getCardIdBytes() throws BusinessException;

	public boolean isLocked() throws BusinessException;

	public String getCardType() throws BusinessException;
}
