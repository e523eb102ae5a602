/*
 * Starts and cancels an asynchronous card read on the device and remembers which card types the
 * last completed read reported. openCardReader sends a CardReadRequest through executeAsync and
 * keeps it in currentRead. The CardReaderBack handler records the read types and clears
 * currentRead when a result event arrives. cancelCardRead clears currentRead and cancels the
 * pending request.
 */
package com.newland.me.module.cardreader;

import com.newland.me.command.cardreader.CardReadRequest;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardReaderEvent;
import com.newland.mtype.module.common.swiper.TradeShowMsg;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.CommunicationContext;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class CardReaderModule extends AbstractDeviceModule implements CardReader {
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(CardReaderModule.class);
	/**
	 * Pending read, or null when none is running.
	 */
	private CardReadRequest currentRead = null;
	ModuleType[] lastReaderTypes = null;

	public CardReaderModule(CommunicationContext communicationContext) {
		super(communicationContext);
	}

	@Override
	public void cancelCardRead() {
		if (currentRead != null) {
			// The field is cleared before cancel() runs, so a second call finds nothing to cancel.
			CardReadRequest request = currentRead;
			currentRead = null;
			request.cancel();
		}
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType[] getLastReaderTypes() {
		return lastReaderTypes;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_CARDREADER;
	}

	@Override
	public ModuleType[] getSupportCardReaderModule() {
		return new ModuleType[] { ModuleType.COMMON_SWIPER };
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public void openCardReader(ModuleType[] moduleTypes, long timeout, TimeUnit timeUnit, TradeShowMsg tradeShowMsg,
			String pinmsg, BigDecimal totalAmount, String plainTlv, DeviceEventListener<CardReaderEvent> listener) {
		// toSeconds truncates, so 1500 ms becomes 1 s. The host waits three seconds longer than
		// the timeout sent to the device: a 30 s timeout is sent as 30 and waited for 33.
		int toSecond = (int) timeUnit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + toSecond);
		CardReadRequest request = new CardReadRequest(moduleTypes, toSecond, tradeShowMsg, pinmsg, totalAmount, plainTlv);
		// Reset so getLastReaderTypes returns null until this read delivers its result.
		lastReaderTypes = null;
		executeAsync(request, toSecond + 3, TimeUnit.SECONDS, listener, new CardReaderBack());
		currentRead = request;
	}

	private class CardReaderBack implements AbstractDeviceModule.EventHandler<CardReaderEvent> {

		@Override
		public void handle(CardReaderEvent event, HandleEventCallback callback) {
			DeviceRTException exception = event.getException();
			// Events whose exception message starts with "Cancel" are dropped without changing the
			// stored state or calling the callback.
			if (exception != null && exception.getMessage().startsWith("Cancel")) {
				return;
			}
			lastReaderTypes = event.getReadedCardTypes();
			currentRead = null;
			callback.stopOn(event, true);
		}
	}
}
