/*
 * Adapts the generic EMV transaction controller to one device by looking up that device's
 * COMMON_EMV standard module and passing the work on to it. Step processing, card-info reads and
 * transfer-info reads each fetch the module again on every call and cast it to EmvModuleImpl
 * before delegating. The module the device returns for COMMON_EMV must therefore be that class or
 * a subclass, or these calls fail with a ClassCastException.
 */
package com.newland.me.module.emv;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.Set;

public class EmvTransControllerImpl extends BaseEmvTransController implements
        EmvTransController {

    public EmvTransControllerImpl(Device device,
			EmvControllerListener listener) {
		super(device, listener);
	}
    
    /**
     * Same as the two-argument form, but also gives the base controller a raw-typed list of steps,
     * passed on unchanged.
     */
    public EmvTransControllerImpl(Device device,
			EmvControllerListener listener, List executeSteps) {
		super(device, listener,executeSteps);
	}

    @Override
    protected BaseEmvModule getEmvModule() {
        // The cast happens at call time, so a module of another type under COMMON_EMV fails here
        // rather than at construction.
        return (BaseEmvModule) getDevice().getStandardModule(ModuleType.COMMON_EMV);
    }

	
    @Override
    public EmvTransInfo processStep(final EmvStep inputStep,
                                    EmvTransInfo transInfo) {
    	// No state is kept here: the step and transaction info go straight to the module, and its
    	// result is returned unchanged.
    	return registerStepHandlers().processStep(inputStep, transInfo);
    }

    private String formatAmount(BigDecimal amt) {
        amt = amt.setScale(2, RoundingMode.HALF_UP);
        BigInteger cntInt = amt.multiply(new BigDecimal("100")).toBigInteger();
        // The full value is checked against the 999999999999 bound.
        if (cntInt.compareTo(BigInteger.valueOf(999999999999L)) > 0) {
            throw new IllegalArgumentException(
                    "amt out of range:" + cntInt);
        }
        String cnt = cntInt.toString();
        return cnt;
    }

    private EmvModuleImpl registerStepHandlers() {
    	
    	// Narrows the result of getEmvModule to EmvModuleImpl, the type whose account- and
    	// card-reading methods the other calls use; nothing is created or cached.
    	return (EmvModuleImpl)getEmvModule();
    }

    @Override
    protected void handleStepResult(EmvStep step, boolean result) {

    }
    
    @Override
	public EmvCardInfo getCardInfo(Set<Integer> eccTagSet) {
    	EmvModuleImpl impl = registerStepHandlers();
		// The tag set goes through unchanged, so the module alone decides which tags are read.
		return impl.getAccountInfo2(eccTagSet);
	}
    @Override
	public EmvTransInfo getTransferInfo(Set<Integer> eccTagSet) {
		// Takes the same kind of tag set as getCardInfo but returns the module's transaction-info
		// view instead of card info.
		return registerStepHandlers().readCardInfo(eccTagSet);
	}

	@Override
	protected void onTransactionPrepared() {
		
	}

	@Override
	protected EmvTransInfo processSecondIssuanceStep(EmvStep outputStep, SecondIssuanceRequest request, EmvTransInfo transInfo) {
		return null;
	}

    private byte[] getOnlinePinBlock(OnlinePinConfig config) {
    	
        return new byte[0];
    }
}
