/*
 * Implements the EMV module by sending device commands through execute: step processing, second
 * issuance, tag reads, finish, AID and CA public key management, and terminal parameters.
 * createController builds a controller with the select step list for the account-info read, while
 * getEmvTransController gives callers the default START-then-AUTH list. The configuration methods
 * that send a command return true only when execute completes, and false when it throws; the
 * exception is dropped.
 */
package com.newland.me.module.emv;

import com.newland.me.command.emv.AidCommands;
import com.newland.me.command.emv.CaPublicKeyCommands;
import com.newland.me.emv.CardTransInfo;
import com.newland.me.emv.EmvTransData;
import com.newland.me.command.emv.FinishEmvCommand;
import com.newland.me.command.emv.ProcessStepCommand;
import com.newland.me.command.emv.ReadTagsCommand;
import com.newland.me.command.emv.SecondIssuanceCommand;
import com.newland.me.command.emv.SetTerminalParamsCommand;
import com.newland.me.emv.TransInfoHolder;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.ModuleOwner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Emv模块实现
 * 
 * 
 */
public class EmvModuleImpl extends BaseEmvModule implements EmvModule {

	public EmvModuleImpl(ModuleOwner communicationSystem) {
		super(communicationSystem);
	}

	/**
	 * 将tag集合依次编码为字节
	 */
	static byte[] encodeTags(Set tags) {
		// Tags are written in the set's iteration order, each as ISOUtils.intToBytes(tag, true);
		// an empty set gives an empty array.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (Iterator iter = tags.iterator(); iter.hasNext();) {
			int tag = ((Integer) iter.next()).intValue();
			byte[] arr = ISOUtils.intToBytes(tag, true);
			try {
				os.write(arr);
			} catch (IOException e) {
				// The checked IOException from write is rethrown as an unchecked DeviceRTException
				// with code -100.
				throw new DeviceRTException(-100, "init trans context required tag failed!");
			}
		}
		return os.toByteArray();
	}

	EmvTransInfo processStep(PbocRequest pbocRequest, EmvTransInfo pbocTransInfo) {
		// The device reply is cast to TransInfoHolder, and the returned EmvTransInfo comes from
		// that reply, not from pbocTransInfo.
		TransInfoHolder holder = (TransInfoHolder) execute(
				new ProcessStepCommand(pbocRequest), DEFAULT_TIMEOUT_MS,
				TimeUnit.SECONDS);
		return holder.getTransInfo();
	}

	@Override
	protected EmvTransController createController(EmvControllerListener listener) {
		// With the START-then-INIT list, the step after the initial device call is INIT, which the
		// controller hands to its registered ControllerStepHandler.
		return new EmvTransControllerImpl(getOwner(), listener, EmvStep.selectStepList());
	}

	EmvTransInfo processSecondIssuance(SecondIssuanceRequest secondIssuanceRequest, EmvTransInfo pbocTransInfo) {
		// Same pattern for the second issuance, with the reply cast to CardTransInfo.
		CardTransInfo transInfo = (CardTransInfo) execute(new SecondIssuanceCommand(secondIssuanceRequest),
				DEFAULT_TIMEOUT_MS, TimeUnit.SECONDS);
		return transInfo.getTransInfo();
	}

	EmvTransInfo readCardInfo(Set requiredTags) {
		// Takes the union of the caller's tags and the tags EmvTransInfo lists, so a tag requested
		// by both is encoded once.
		Set tt = new HashSet();
		tt.addAll(requiredTags);
		tt.addAll(new EmvTransInfo().getRelativeTags());
		EmvTransData transInfo = (EmvTransData) execute(new ReadTagsCommand(
				encodeTags(tt)),
				DEFAULT_TIMEOUT_MS, TimeUnit.SECONDS);
		return transInfo.getTransInfo();
	}

	/**
	 * 获取卡的账户信息时，调用此接口返回tag与值
	 */
	EmvCardInfo getAccountInfo2(Set requiredTags) {
		// Works like readCardInfo, but adds the tags EmvCardInfo declares and returns the card
		// info from the reply.
		Set tt = new HashSet();
		tt.addAll(requiredTags);
		tt.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));
		EmvTransData transInfo = (EmvTransData) execute(new ReadTagsCommand(
				encodeTags(tt)),
				DEFAULT_TIMEOUT_MS, TimeUnit.SECONDS);
		return transInfo.getCardInfo();
	}

	void sendCancel(boolean sendReversal) {
		// Uses execute's default timeout and forwards the flag as the reversal request.
		execute(new FinishEmvCommand(sendReversal));
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#addAID(com.newland.mtype.module.common.emv.AIDConfig)
	 */
	public boolean addAID(AIDConfig aidConfig) {
		boolean ret = false;
		try {
			// Any exception from the device command gives false, and the caller gets no cause.
			execute(AidCommands.add(aidConfig));
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#addAIDWithDataSource(byte[])
	 */
	public boolean addAIDWithDataSource(byte[] dataSource) {
		return false;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#addCAPublicKey(byte[],
	 *      com.newland.mtype.module.common.emv.CAPublicKey)
	 */
	public boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) {
		boolean ret = false;
		try {
			execute(CaPublicKeyCommands
					.add(rid, caPublicKey));
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#addCAPublicKeyWithDataSource(byte[])
	 */
	public boolean addCAPublicKeyWithDataSource(byte[] dataSource) {
		return false;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#clearAllAID()
	 */
	public boolean clearAllAID() {
		boolean ret = false;
		try {
			execute(AidCommands.clearAll());
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#clearAllCAPublicKey()
	 */
	public boolean clearAllCAPublicKey() {
		return false;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#clearAllCAPublicKey(byte[])
	 */
	public boolean clearAllCAPublicKey(byte[] rid) {
		boolean ret = false;
		try {
			execute(CaPublicKeyCommands.clearAll(
					rid));
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#clearCAPublicKeyByRid(byte[])
	 */
	public boolean clearCAPublicKeyByRid(byte[] rid) {
		return false;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#deleteAID(byte[])
	 */
	public boolean deleteAID(byte[] dftName) {
		boolean ret = false;
		try {
			execute(AidCommands.delete(
					dftName));
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#deleteCAPublicKey(byte[],
	 *      int)
	 */
	public boolean deleteCAPublicKey(byte[] rid, int index) {
		boolean ret = false;
		try {
			execute(CaPublicKeyCommands
					.delete(rid, index));
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#fetchPbocLog(com.newland.mtype.module.common.emv.EmvControllerListener)
	 */
	public List fetchPbocLog(EmvControllerListener listener) {
		return null;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#fetchSpecifiedAID(byte[])
	 */
	public AIDConfig fetchSpecifiedAID(byte[] aid) {
		return null;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#fetchSpecifiedCAPublicKey(byte[],
	 *      int)
	 */
	public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
		return null;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#getEmvTransController(com.newland.mtype.module.common.emv.EmvControllerListener)
	 */
	public EmvTransController getEmvTransController(EmvControllerListener listener) {
		// Returns a new controller on each call, because a controller runs only one transaction.
		return new EmvTransControllerImpl(getOwner(), listener, EmvStep.defaultStepList());
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#setTrmnlParams(com.newland.mtype.module.common.emv.TerminalConfig)
	 */
	public boolean setTrmnlParams(TerminalConfig config) {
		boolean ret = false;
		try {
			execute(new SetTerminalParamsCommand(config));
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * @see com.newland.mtype.module.common.emv.EmvModule#getSystemSupportTagRef(int)
	 */
	@Override
	public EmvTagRef getSystemSupportTagRef(int tag) {

		return (EmvTagRef) tagRefTable.getTypeMap().get(tag);
	}

	/**
	 * @see com.newland.mtype.Module#getStandardModuleType()
	 */
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_EMV;
	}

	/**
	 * @see com.newland.mtype.Module#getExModuleType()
	 */
	public String getExModuleType() {
		return null;
	}

	/**
	 * @see com.newland.mtype.Module#isStandardModule()
	 */
	public boolean isStandardModule() {
		return true;
	}
}
