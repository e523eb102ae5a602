// Stand-in for the Newland device SDK (no registry serves it): the IC card module: power a card and exchange APDUs with it.
package com.newland.mtype.module.common.iccard;

import com.newland.mtype.DeviceModule;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface ICCardModule extends DeviceModule {
	byte[] call(ICCardSlot slot, ICCardType cardType, byte[] command, long timeout, TimeUnit timeUnit);

	void setICCardType(ICCardSlot slot, ICCardType cardType);

	byte[] powerOn(ICCardSlot slot, ICCardType cardType);

	void powerOff(ICCardSlot slot, ICCardType cardType);

	Map checkSlotsState();

	void unbundling();

	void authority(String area, String team, String member);
}
