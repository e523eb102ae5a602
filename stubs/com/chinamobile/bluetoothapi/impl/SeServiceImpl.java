// Stand-in for the China Mobile Bluetooth SE API (no registry serves it): the SE service over
// the B1 watch. Its one reader is the watch's secure element, reached through the Newland device
// connection's IC card module (slot SE); logical channels are opened with MANAGE CHANNEL.
package com.chinamobile.bluetoothapi.impl;

import android.content.Context;

import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceConnManager;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

public class SeServiceImpl implements ISEService {
	private static final String READER_NAME = "SE";
	private final IReader reader;
	private final Map<Long, byte[]> selectResponses = new HashMap<Long, byte[]>();
	private boolean shutdown;

	public SeServiceImpl(Context context) {
		reader = new ReaderImpl(context, READER_NAME, this);
	}

	@Override
	public boolean isConnected() {
		return !shutdown && ConnUtils.getDeviceManager().getDeviceConnState() == DeviceConnManager.DeviceConnState.CONNECTED;
	}

	@Override
	public IReader[] getReaders() {
		return new IReader[] { reader };
	}

	@Override
	public void shutdown() {
		shutdown = true;
	}

	private ICCardModule card() throws IOException {
		Device device = ConnUtils.getDeviceManager().getDevice();
		if (device == null) {
			throw new IOException("device isn't connected");
		}
		ICCardModule module = (ICCardModule) device.getStandardModule(ModuleType.COMMON_ICCARD);
		// others power the element off and on too (the pay API, the swiper): ask the watch its state
		if (module.checkSlotsState().get(ICCardSlot.SE) != ICCardSlotState.CARD_POWERED) {
			module.powerOn(ICCardSlot.SE, ICCardType.CPUCARD);
		}
		return module;
	}

	private byte[] call(byte[] apdu) throws IOException {
		return card().call(ICCardSlot.SE, ICCardType.CPUCARD, apdu, 30, TimeUnit.SECONDS);
	}

	private static int sw(byte[] resp) {
		return resp.length < 2 ? -1 : ((resp[resp.length - 2] & 0xFF) << 8) | (resp[resp.length - 1] & 0xFF);
	}

	private byte[] select(int channel, byte[] aid) throws IOException {
		byte[] apdu = new byte[5 + aid.length];
		apdu[0] = (byte) channel;
		apdu[1] = (byte) 0xA4;
		apdu[2] = 0x04;
		apdu[4] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, 5, aid.length);
		byte[] resp = call(apdu);
		int sw = sw(resp);
		if (sw == 0x6A82) {
			throw new NoSuchElementException("applet not found");
		}
		if (sw != 0x9000) {
			throw new IOException("select failed: " + Integer.toHexString(sw));
		}
		return resp;
	}

	synchronized ChannelImpl openBasicChannel(SessionImpl session, byte[] aid) throws IOException {
		byte[] resp = aid == null || aid.length == 0 ? null : select(0, aid);
		card();
		ChannelImpl channel = new ChannelImpl(session, 0, true);
		selectResponses.put(0L, resp);
		return channel;
	}

	synchronized ChannelImpl openLogicalChannel(SessionImpl session, byte[] aid) throws IOException {
		byte[] resp = call(new byte[] { 0x00, 0x70, 0x00, 0x00, 0x01 });
		if (sw(resp) != 0x9000 || resp.length < 3) {
			throw new IOException("no logical channel left");
		}
		long id = resp[0];
		byte[] selectResp = aid == null || aid.length == 0 ? null : select((int) id, aid);
		selectResponses.put(id, selectResp);
		return new ChannelImpl(session, id, false);
	}

	synchronized ChannelImpl openChannelByAid(SessionImpl session, byte[] aid) throws IOException {
		return openLogicalChannel(session, aid);
	}

	synchronized void closeChannel(ChannelImpl channel) throws IOException {
		long id = channel.getChannelId();
		selectResponses.remove(id);
		if (id != 0) {
			call(new byte[] { 0x00, 0x70, (byte) 0x80, (byte) id, 0x00 });
		}
	}

	synchronized byte[] transmit(ChannelImpl channel, byte[] apdu) throws IOException {
		byte[] command = apdu.clone();
		command[0] = (byte) ((command[0] & 0xFC) | (int) channel.getChannelId());
		return call(command);
	}

	synchronized byte[] receive(ChannelImpl channel) {
		byte[] resp = selectResponses.get(channel.getChannelId());
		return resp == null ? new byte[0] : resp;
	}
}
