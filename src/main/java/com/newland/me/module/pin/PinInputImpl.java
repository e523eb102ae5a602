/*
 * Drives PIN entry on the device through a PinInputCommand, either blocking until the reply
 * arrives or asynchronously with the result handed to a listener. Both paths turn the caller's
 * timeout into whole seconds and send only its low byte to the device. The host then waits three
 * seconds longer than that. The non-blocking path keeps its command in pendingRequest so
 * cancelPinInput can cancel it; the blocking path stores nothing.
 */
package com.newland.me.module.pin;

import com.newland.me.cmd.pin.PinInputCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputRespKey;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.DeviceContext;

import java.util.concurrent.TimeUnit;

public class PinInputImpl extends AbstractDeviceModule implements PinInput {
    DeviceLogger logger = DeviceLoggerFactory.getLogger(PinInputImpl.class);
    /**
     * Set only by startPinInputWithNonBlock and cleared by cancelPinInput; a later non-blocking
     * start overwrites it.
     */
    private PinInputCommand pendingRequest;
    public PinInputImpl(DeviceContext deviceManager) {
        super(deviceManager);
    }


    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_PININPUT;
    }

    @Override
    public PinInputResult startPinInput(int maxinlen, long timeout,
                                        TimeUnit timeoutUnit) {
        // toSeconds truncates, so 1500 ms becomes 1 second; the & 0xff then keeps only the low
        // byte, so 300 seconds reaches the device as 44.
        long timeoutSec = timeoutUnit.toSeconds(timeout);
        PinInputCommand request = new  PinInputCommand(
                maxinlen, (byte) (timeoutSec & 0xff));
        // The host-side wait is the full second count plus 3, e.g. 60 seconds on the device and 63
        // here.
        PinInputCommand.PinInputResponse response = (PinInputCommand.PinInputResponse) invokeWithTimeout(request,
                timeoutSec + 3, TimeUnit.SECONDS);
        // A null response is reported as a timeout, not as a cancellation.
        if (response == null) {
            throw new ProcessTimeoutException("response is null!");
        }
        // Only the ENSURE key counts as success; any other key becomes a user-cancelled result
        // with no PIN data.
        if (response.getRespKey() == PinInputRespKey.ENSURE) {
            return PinInputResult.getSuccessRslt(response.getEncryptedPin(), response.getKsn(),
                    response.getInputLength());
        } else {
            return PinInputResult.getUserCanceledRslt();
        }
    }

    @Override
    public void startPinInputWithNonBlock(int maxinlen, long timeout,
                                          TimeUnit timeoutUnit, DeviceEventListener pinEventListener) {
        // Same conversion as the blocking path, but narrowed to int before the 3-second margin is
        // added.
        int timeoutSec = (int) timeoutUnit.toSeconds(timeout);
        PinInputCommand request = new  PinInputCommand(
                maxinlen, (byte) (timeoutSec & 0xff));
        // converts the device response into the pin input result passed to the listener
        invokeAsync(request, timeoutSec+3, TimeUnit.SECONDS,
                pinEventListener, response -> {
                    PinInputCommand.PinInputResponse pinResponse = (PinInputCommand.PinInputResponse) response;
                    return pinResponse.getRespKey() == PinInputRespKey.ENSURE
                            ? PinInputResult.getSuccessRslt(pinResponse.getEncryptedPin(), pinResponse.getKsn(),
                                    pinResponse.getInputLength())
                            : PinInputResult.getUserCanceledRslt();
                });
        // Kept so cancelPinInput can reach the command that is still in flight.
        pendingRequest = request;
    }

    @Override
    public void cancelPinInput() {
        if(pendingRequest != null){
            // The field is cleared before cancel is called, so a repeated cancelPinInput does
            // nothing, even if cancel throws.
            PinInputCommand pending = pendingRequest;
            pendingRequest = null;
            pending.cancel();
        }
    }
}
