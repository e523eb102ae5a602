/*
 * Drives one EMV card transaction as a step machine over a device; a controller is not reused for
 * a second transaction. startTransaction builds a PbocRequest and runs the first device step on a
 * new thread. advanceStep then walks the step list, sends each step's PBOC code through
 * processStep and lets a StepHandler decide whether to advance, finish or fail. Handlers call back
 * into advanceStep, so the chain stays on that worker thread. currentStep is shared with caller
 * threads and guarded by stepLock, and every listener callback in this class runs on a fresh
 * thread.
 */
package com.newland.me.module.emv;

import com.newland.me.module.cardreader.CardReaderModule;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.ProcessEmvStepException;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *  基于PBOC逻辑封装的emv流程控制器，一个控制器对应一个流程，不可复用
 *
 */
public abstract class BaseEmvTransController implements EmvTransController {
	/**
	 * Result codes read from EmvTransInfo.getExecuteRslt after each device step; the step handlers
	 * and processSecondIssuance branch on them.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_CONTINUE = 1;
	public static final int RESULT_WAIT = 2;
	public static final int RESULT_DECLINE = 3;
	public static final int RESULT_ONLINE = 4;
	public static final int RESULT_CANCEL = 255;
	public static final int RESULT_UNKNOWN = 254;
	public static final int PBOC_STEP_START = 0;
	public static final int PBOC_STEP_SELECT = 1;
	public static final int PBOC_STEP_INIT = 2;
	public static final int PBOC_STEP_READ = 3;
	public static final int PBOC_STEP_AUTH = 4;
	public static final int PBOC_STEP_ISSUE = 5;
	public static final int PBOC_STEP_CONFIRM = 6;
	public static final int PBOC_STEP_ONLINE = 7;
	public static final int PBOC_STEP_END = 8;
	static DeviceLogger logger = DeviceLoggerFactory
			.getLogger(BaseEmvTransController.class);

	/**
	 * Maps the step being entered to the PBOC code sent to the device; for example, entering
	 * STEP_AUTH sends PBOC_STEP_CONFIRM (6). Steps with no entry, such as STEP_START or STEP_END,
	 * make advanceStep throw if it tries to send them.
	 */
	private static Map stepToPbocStep = new HashMap();

	private OnlinePinConfig onlinePinConfig;

	EmvTransInfo transInfo;
	/** the listener */
	EmvControllerListener listener;

	private PbocRequest pbocRequest;

	private SecondIssuanceRequest secondIssuanceRequest;

	/**
	 * Order of steps walked by advanceStep: START then AUTH unless a constructor supplies another
	 * list.
	 */
	private List stepList = EmvStep.defaultStepList();

	/**
	 * Step changes are guarded by stepLock, which is never reassigned.
	 */
	volatile EmvStep currentStep = EmvStep.STEP_START;

	private final Object stepLock = new Object();

	/**
	 * Set by DefaultStepHandler when AUTH is declined; it makes advanceStep route AUTH to
	 * STEP_ISSUE instead of STEP_END.
	 */
	boolean restartFlag = false;
	/**
	 * Only INIT and ONLINE are registered; every other step gets a fresh DefaultStepHandler each
	 * time advanceStep needs one.
	 */
	private final Map stepHandlers = new HashMap();

	static {
		stepToPbocStep.put(EmvStep.STEP_SELECT, Integer.valueOf(PBOC_STEP_START));
		stepToPbocStep.put(EmvStep.STEP_INIT, Integer.valueOf(PBOC_STEP_SELECT));
		stepToPbocStep.put(EmvStep.STEP_READ, Integer.valueOf(PBOC_STEP_AUTH));
		stepToPbocStep.put(EmvStep.STEP_AUTH, Integer.valueOf(PBOC_STEP_CONFIRM));
		stepToPbocStep.put(EmvStep.STEP_ONLINE, Integer.valueOf(PBOC_STEP_END));
	}

	private Device device;

	private CardReaderModule cardReaderModule;

	protected BaseEmvTransController(Device device, EmvControllerListener listener) {
		this.listener = listener;
		this.device = device;
		// isReaderType later asks this module for the last reader types to pick the media type, so
		// the device must provide COMMON_CARDREADER.
		this.cardReaderModule = (CardReaderModule)device.getStandardModule(ModuleType.COMMON_CARDREADER);
		registerStepHandlers();
	}

	protected BaseEmvTransController(Device device, EmvControllerListener listener, List stepList) {
		this.listener = listener;
		this.device = device;
		this.cardReaderModule = (CardReaderModule)device.getStandardModule(ModuleType.COMMON_CARDREADER);
		this.stepList = stepList;
		registerStepHandlers();
	}

	/**
	 * Converts an amount to an integer count of hundredths as a string: 12.345 rounds half-up to
	 * 12.35, times 100 gives 1235.00, and "1235" is returned. A result above 999999999999 throws
	 * IllegalArgumentException.
	 */
	private String formatAmount(BigDecimal amount) {
		amount = amount.setScale(2, RoundingMode.HALF_UP);
		amount = amount.multiply(BigDecimal.valueOf(100L));
		BigInteger newbi = amount.toBigInteger();
		// The full value is checked against the 999999999999 bound.
		if (newbi.compareTo(BigInteger.valueOf(999999999999L)) > 0) {
			throw new IllegalArgumentException("amt out of range:" + newbi);
		}
		return newbi.toString();
	}

	/**
	 * 供同包的步骤处理器在新线程中执行任务
	 */
	static void runOnNewThread(BaseEmvTransController controller, Runnable runnable) {
		controller.runAsync(runnable);
	}

	private void runAsync(Runnable runnable) {
		new Thread(runnable).start();
	}

	private void runFinishAsync(final EmvTransInfo transInfo) {
		runAsync(new Runnable() {

			@Override
			public void run() {
				listener.onEmvFinished(false, transInfo);
			}

		});
	}

	private void runResultAsync(final boolean result, final EmvTransInfo transInfo) {
		runAsync(new Runnable() {

			@Override
			public void run() {
				listener.onEmvFinished(result, transInfo);
			}

		});
	}

	private void runErrorAsync(final Exception error) {

		runAsync(new Runnable() {

			@Override
			public void run() {
				listener.onError(error);
			}

		});
	}

	/**
	 * 发送finish命令
	 */
	private void finishCommand(boolean success) {
		// The check and the move to STEP_END happen together under stepLock, so among concurrent
		// cancel, error and finish calls only the first sends the finish command and later ones
		// return silently. The command itself is sent outside the lock.
		synchronized (stepLock) {
			if (currentStep == EmvStep.STEP_END) {
				return;
			}
			currentStep = EmvStep.STEP_END;
		}
		sendFinishCommand(pbocRequest, success);
	}

	/**
	 * 准备emv流程请求参数
	 */
	private void prepareTransaction(int transType, int processType, BigDecimal amt, BigDecimal cashbackAmt,
			boolean forceOnline) {
		pbocRequest = new PbocRequest();
		// The media type follows the last reader type the card reader reported: 0 for contact IC,
		// 1 for contactless. With neither, defaultMediaType decides.
		if (this.isReaderType(ModuleType.COMMON_ICCARD)) {
			pbocRequest.setMediaType(0);
		} else if (isReaderType(ModuleType.COMMON_NCCARD)) {
			pbocRequest.setMediaType(1);
		} else {
			pbocRequest.setMediaType(defaultMediaType());
		}
		pbocRequest.setTransType(transType);
		pbocRequest.setProcessType(processType);
		// A null amount leaves the request's amount unset instead of sending zero.
		if (amt != null) {
			pbocRequest.setAmount(formatAmount(amt));
		}
		if (cashbackAmt != null) {
			pbocRequest.setCashbackAmount(formatAmount(cashbackAmt));
		}
		pbocRequest.setForceOnline(forceOnline);

		// Copies the module's PIN configuration at prepare time, so later setOnlinePinConfig calls
		// do not reach this controller.
		BaseEmvModule configProvider = createPinConfigProvider();
		OnlinePinConfig pinConfig = configProvider.getOnlinePinConfig();

		onlinePinConfig = pinConfig;
	}

	/**
	 * prepareTransaction falls back to this when the last reader was neither contact nor
	 * contactless; unless a subclass overrides it, the start fails with EmvTransferException.
	 */
	protected int defaultMediaType() {
		throw new EmvTransferException("should not start an emv transfer without mediatype!");
	}

	/**
	 * 发起第二次授权
	 */
	private void acceptSecondStep(EmvTransInfo transInfo) {
		// Reachable only from STEP_AUTH; moving to STEP_ISSUE makes the next advanceStep run the
		// second issuance.
		synchronized (stepLock) {
			if (currentStep != EmvStep.STEP_AUTH) {
				throw new EmvTransferException("not accepted step:" + currentStep);
			}
			currentStep = EmvStep.STEP_ISSUE;
		}

		// The listener receives onStart again, now carrying the first-pass result, as its cue to
		// call secondIssuance.
		runStartAsync(transInfo);

	}

	/*
	 * 初始化stephandler
	 */
	private void registerStepHandlers() {
		stepHandlers.put(EmvStep.STEP_INIT, new ControllerStepHandler(this, (byte) 0));
		stepHandlers.put(EmvStep.STEP_ONLINE, new ControllerStepHandler(this, (byte) 0));
	}

	/**
	 * 处理第二轮授权
	 */
	private void processSecondIssuance() {
		// This null check happens outside the lock.
		if (currentStep == null) {
			throw new EmvTransferException("not accepted step:" + currentStep);
		}
		// Only STEP_ISSUE, reached through acceptSecondStep, is accepted. These guards and the
		// missing-request check throw to the caller, not to handleError, because they run before
		// the try.
		synchronized (stepLock) {
			if (currentStep != EmvStep.STEP_ISSUE) {
				throw new EmvTransferException("not accepted step:" + currentStep);
			}
			currentStep = EmvStep.STEP_CONFIRM;
		}
		if (secondIssuanceRequest == null) {
			throw new EmvTransferException("second issuance request should not be null!");
		}

		try {
			transInfo = processSecondIssuanceStep(pbocRequest, secondIssuanceRequest, transInfo);
			Integer executeRslt = transInfo.getExecuteRslt();
			if (executeRslt == null) {
				throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
			}
			// SUCCESS and CONTINUE count as success here. DECLINE and the other known codes
			// finish as failures.
			switch (executeRslt) {
			case RESULT_SUCCESS:
				finishTransaction(true);
				return;
			case RESULT_DECLINE:
				finishTransaction(false);
				return;
			case RESULT_CONTINUE:
				finishTransaction(true);
				return;
			case RESULT_WAIT:
				finishTransaction(false);
				return;
			case RESULT_ONLINE:
				finishTransaction(false);
				return;
			case RESULT_CANCEL:
				finishTransaction(false);
				return;
			}
			// A code outside the cases above, for example RESULT_UNKNOWN (254), reaches this
			// throw, and the catch below turns it into handleError.
			throw new ProcessEmvStepException(executeRslt.intValue(),
					"unknown processingCode:" + executeRslt + ",currentStep:" + this.currentStep);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * 发送emv流程步骤给设备并等待流程步骤完成，返回处理结果
	 */
	public abstract EmvTransInfo processStep(PbocRequest pbocRequest, EmvTransInfo pbocTransInfo);

	/**
	 * 发送emv流程步骤给设备并等待流程步骤完成，返回处理结果
	 */
	protected abstract EmvTransInfo processSecondIssuanceStep(PbocRequest pbocRequest, SecondIssuanceRequest secondIssuanceRequest,
			EmvTransInfo pbocTransInfo);

	/**
	 * 发送emv流程开始给设备
	 */
	protected abstract void onTransactionPrepared();

	/**
	 * 发送emv流程结束给设备
	 */
	protected abstract void sendFinishCommand(PbocRequest pbocRequest, boolean success);

	/**
	 * 返回emv流程出现异常
	 */
	protected void handleError(Exception error) {
		// The finish command is attempted and a failure is only logged; onError is still delivered
		// from finally. Once the step is STEP_END, finishCommand does nothing, so calling this
		// after a finish has no device effect.
		try {
			finishCommand(false);
		} catch (Exception e) {
			logger.error("invoke emv finish command failed!", e);
		} finally {
			runErrorAsync(error);
		}

	}

	private void runStartAsync(final EmvTransInfo transInfo) {

		runAsync(new Runnable() {

			@Override
			public void run() {
				listener.onStart(transInfo);
			}
		});

	}

	/**
	 * 返回emv流程结束
	 */
	protected void finishTransaction(boolean succ) {
		// If finishing fails, handleError raises onError and onEmvFinished is still sent from
		// finally, so the listener can receive both.
		try {
			finishCommand(succ);
		} catch (Exception e) {
			handleError(e);
		} finally {
			runResultAsync(succ, transInfo);
		}
	}

	protected boolean isReaderType(ModuleType type) {
		boolean flag=false;
		// A null result, for example before any card was read, counts as no match.
		ModuleType []lastReaderTypes=cardReaderModule.getLastReaderTypes();
		if(lastReaderTypes==null){
			return flag;
		}
        for(ModuleType moduleType:lastReaderTypes){
        	if(type==moduleType)
        		return true;
        }

		return flag;
	}

	/**
	 * 推进流程
	 */
	protected void advanceStep() {
		try {

			// This read happens outside stepLock. The next step is chosen under the lock, but the
			// code acts on that choice after releasing it.
			if (currentStep == null) {
				throw new EmvTransferException("current step should not be null!");
			}
			EmvStep nextStep = null;
			synchronized (stepLock) {
				// AUTH goes to ISSUE after a decline-triggered restart and to END otherwise, and
				// ISSUE goes to CONFIRM. Every other step follows stepList; for example, START in
				// the default list yields AUTH.
				if (currentStep == EmvStep.STEP_AUTH) {
					if (this.restartFlag) {
						nextStep = EmvStep.STEP_ISSUE;
					} else {
						nextStep = EmvStep.STEP_END;
					}
				} else if (currentStep == EmvStep.STEP_ISSUE) {
					nextStep = EmvStep.STEP_CONFIRM;
				} else {
					nextStep = currentStep.nextStep(stepList);
				}
			}
			// Null means the current step is last in stepList or absent from it, and the
			// transaction ends as a success.
			if (nextStep == null) {
				finishTransaction(true);
			} else if (nextStep == EmvStep.STEP_ISSUE) {
				acceptSecondStep(transInfo);
			} else if (nextStep == EmvStep.STEP_CONFIRM) {
				processSecondIssuance();
			} else if (nextStep == EmvStep.STEP_END) {
				finishTransaction(true);
			} else {
				// Written outside stepLock. From here the step's PBOC code is sent, the result
				// replaces transInfo, and the step's handler receives it; the handler usually
				// calls advanceStep again.
				currentStep = nextStep;
				Integer stepIdentifier = (Integer) stepToPbocStep.get(this.currentStep);
				if (stepIdentifier == null) {
					throw new EmvTransferException("unknown step translate to pboc step:" + nextStep);
				}
				pbocRequest.setStep(stepIdentifier.intValue());
				if (this.transInfo == null) {
					transInfo = new EmvTransInfo();
				}
				transInfo = processStep(pbocRequest, transInfo);

				StepHandler handler = (StepHandler) stepHandlers.get(this.currentStep);
				if (handler == null) {
					handler = new DefaultStepHandler(this, (byte) 0);
				}
				handler.handleResult();
			}
		} catch (Exception e) {
			// Every failure, including one thrown by a handler, ends in handleError.
			handleError(e);
		}

	}

	/**
	 * 结束流程
	 */
	protected void finishStep() {
		// DefaultStepHandler uses this for RESULT_UNKNOWN; it reports onEmvFinished(false) instead
		// of onError.
		try {
			finishCommand(false);
		} catch (Exception e) {
			handleError(e);
		} finally {
			runFinishAsync(transInfo);
		}
	}

	/**
	 * 开始pboc流程
	 */
	protected void startTransaction(int transType, int processType, BigDecimal amt, BigDecimal cashbackAmt,
			boolean forceOnline) {
		// Runs before prepareTransaction, so on the first start pbocRequest is still null while
		// this hook runs.
		this.onTransactionPrepared();
		this.prepareTransaction(transType, processType, amt, cashbackAmt, forceOnline);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					if (transInfo == null) {
						transInfo = new EmvTransInfo();
					}
					// This first device call sends the request before this class has set any step;
					// advanceStep sets the steps from then on.
					transInfo = processStep(pbocRequest, transInfo);
				} catch (EmvTransferException e) {
					handleError(e);
					return;
				}
				advanceStep();
			}
		}).start();
	}

	@Override
	public void selectApplication(byte[] aid) {

	}

	@Override
	public void startEmv(int transType, int processType, BigDecimal amt, boolean forceOnline) {
		this.startTransaction(transType, processType, amt, null, forceOnline);
	}

	@Override
	public void startEmv(BigDecimal amt, BigDecimal cashbackAmt, boolean forceOnline) {
		// Only a positive cashback selects transaction type 4 with that cashback; a null, zero or
		// negative cashback uses type 0 and drops it. Both use process type 1.
		if (cashbackAmt != null && cashbackAmt.compareTo(BigDecimal.valueOf(0.00D)) > 0) {
			this.startTransaction(4, 1, amt, cashbackAmt, forceOnline);
		} else {
			this.startTransaction(0, 1, amt, null, forceOnline);
		}
	}

	@Override
	public void sendPinInputResult(int checkCode, byte[] pinblock) {
	}

	@Override
	public void transferConfirm(boolean confirm) {
		if (confirm) {
			this.advanceStep();
		} else {
			this.finishTransaction(false);
		}
	}

	@Override
	public void cancelEmv() {
		this.cancelEmv(false);
	}

	@Override
	public void cancelEmv(boolean reversal) {
		try {
			// The reversal flag is passed as the finish command's success argument. If the flow
			// already reached STEP_END, no command is sent, but onEmvFinished(false) still goes
			// out.
			finishCommand(reversal);
		} catch (Exception e) {
			handleError(e);
		} finally {
			runResultAsync(false, transInfo);
		}
	}

	@Override
	public EmvTransInfo secondIssuance(SecondIssuanceRequest secondIssuanceRequest) {
		// Must be set before advanceStep, which from STEP_ISSUE runs processSecondIssuance on this
		// calling thread; the returned transInfo therefore holds the second-issuance result when
		// that pass succeeds.
		this.secondIssuanceRequest = secondIssuanceRequest;
		this.advanceStep();
		return transInfo;
	}

	public List getStepList() {
		return stepList;
	}

	public EmvStep getCurrentStep() {
		return currentStep;
	}

	public boolean isRestarting() {
		return restartFlag;
	}

	public EmvTransInfo getTransInfo() {
		return transInfo;
	}

	public PbocRequest getPbocRequest() {
		return pbocRequest;
	}

	public SecondIssuanceRequest getSecondIssuanceRequest() {
		return secondIssuanceRequest;
	}

	public EmvControllerListener getListener() {
		return listener;
	}

	public Device getDevice() {
		return device;
	}

	protected abstract BaseEmvModule createPinConfigProvider();

	public OnlinePinConfig getOnlinePinConfig() {
		return onlinePinConfig;
	}

}
