/*
 * Sends IC card commands to the device through execute: APDU exchange, power on and off, card type
 * setting, slot state query, and the unbundling and authority commands. call adds status-word
 * handling on top of a plain APDU exchange, resending the command or fetching the remaining data
 * as the card's status asks.
 */
package com.newland.me.module.iccard;

import com.newland.me.command.iccard.ApduCommand;
import com.newland.me.command.iccard.ApduResponse;
import com.newland.me.command.iccard.AuthorityCommand;
import com.newland.me.command.iccard.CheckSlotsStateCommand;
import com.newland.me.command.iccard.PowerOffCommand;
import com.newland.me.command.iccard.PowerOnCommand;
import com.newland.me.command.iccard.PowerOnResponse;
import com.newland.me.command.iccard.SetICCardTypeCommand;
import com.newland.me.iccard.SlotStateParser;
import com.newland.me.command.iccard.UnbundlingCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.ModuleOwner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 银行IC卡业务模块
 */
public class ICCardModuleImpl extends AbstractModule implements ICCardModule {
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(ICCardModuleImpl.class);

    public ICCardModuleImpl(ModuleOwner communicationSystem) {
        super(communicationSystem);
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_ICCARD;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public byte[] call(ICCardSlot slot, ICCardType cardType, byte[] command, long timeout, TimeUnit timeUnit) {
    	// The timeout is cut to whole seconds and padded by three, so 5000 ms gives 8 seconds for
    	// each exchange.
    	int timeoutSecons = (int)timeUnit.toSeconds(timeout)+3;
    	byte cla=command[0];
		logger.debug("=====ACME=req[0]===" + cla);

		ApduResponse apduResponse = (ApduResponse) execute(new ApduCommand(slot,cardType,command),
				timeoutSecons, TimeUnit.SECONDS);
		byte[] data;
		int outlen;
		byte[] lastCmd = command ;
		// 6C: 以卡片返回的Le重发命令；61: 发送GET RESPONSE取剩余数据
		do {
			data = apduResponse.getData();
			logger.debug("=====ACME====" + ISOUtils.hexString(data));
			// A reply shorter than two bytes carries no status word and is returned as it is.
			if (data.length < 2) {
				return apduResponse.getData();
			}
			// The second-to-last byte is the first status byte; the last byte is the length the
			// card reports.
			outlen = (data[data.length - 2]&0xff);

			if (outlen != 0x6c) {
				break;
			}
			// lastCmd is the caller's command array, so the caller's last byte changes too. The
			// loop resends until the status is no longer 6C.
			lastCmd [lastCmd.length - 1] = data[data.length - 1];
			logger.debug("=============6c====command===========ACME===" + ISOUtils.hexString(lastCmd));

			apduResponse = (ApduResponse) execute(new ApduCommand(slot,cardType,lastCmd),
					timeoutSecons, TimeUnit.SECONDS);
		} while (true);
		// For 61, one GET RESPONSE is sent with its class byte set to cla & 0x03 and its last byte
		// set to the card's length; a reply ending 61 10 gives a last byte of 0x10. Its reply is
		// returned without another status check.
		if (outlen == 0x61) {
			lastCmd = ISOUtils.hex2byte("00c0000000");
			lastCmd[0] = (byte) (cla&0x03);
			logger.debug("=============61====command============ACME===" + lastCmd[0]);
			lastCmd[4] = data[data.length - 1];
			logger.debug("=============61====command==============ACME===" + ISOUtils.hexString(lastCmd));
			apduResponse = (ApduResponse) execute(new ApduCommand(slot, cardType,
					lastCmd), timeoutSecons, TimeUnit.SECONDS);
			data = apduResponse.getData();
		} else {
			logger.debug("=============command===========ACME===" + ISOUtils.hexString(lastCmd));
			data = apduResponse.getData();
		}
		return data ;
    }

    @Override
    public void setICCardType(ICCardSlot slot,
			ICCardType cardType) {
    	execute(new SetICCardTypeCommand(slot, cardType));
	}

	@Override
	public byte[] powerOn(ICCardSlot slot, ICCardType cardType) {
		PowerOnResponse powerOnResponse = (PowerOnResponse) execute(new PowerOnCommand(slot, cardType));
		return powerOnResponse.getData();
	}

	@Override
	public void powerOff(ICCardSlot slot, ICCardType cardType) {
		execute(new PowerOffCommand(slot, cardType));
	}

	@Override
	public Map checkSlotsState() {
		SlotStateParser slotStateParser = (SlotStateParser) execute(new CheckSlotsStateCommand());
		return slotStateParser.getSlotStates();
	}

	@Override
	public void unbundling() {
		execute(new UnbundlingCommand());
	}

	@Override
	public void authority(String area, String team, String member) {
		execute(new AuthorityCommand(area,team,member));
	}

}
