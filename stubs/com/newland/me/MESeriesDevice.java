// Stand-in for the Newland device SDK (no registry serves it): a connected ME-series device: builds its modules and sends their commands to the watch as frames (two code bytes, then the fields).
package com.newland.me;

import com.newland.me.module.cardpackage.CardPackageManageModule;
import com.newland.me.module.healthmanage.HealthManageModule;
import com.newland.me.module.emv.level2.EmvLevel2Module;
import com.newland.me.module.iccard.ICCardModuleImpl;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceModule;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.CommunicationContext;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packer.MessagePacker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MESeriesDevice implements Device, CommunicationContext, DeviceContext {
	private final B1Watch watch;
	private final DeviceEventListener<ConnectionCloseEvent> closeListener;
	private final Map<ModuleType, DeviceModule> modules = new HashMap<ModuleType, DeviceModule>();
	private volatile boolean alive = true;
	private EmvLevel2Module emvModule;
	private final MessagePacker packer = new MessagePacker();

	MESeriesDevice(B1Watch watch, DeviceEventListener<ConnectionCloseEvent> closeListener) {
		this.watch = watch;
		this.closeListener = closeListener;
	}

	@Override
	public synchronized DeviceModule getStandardModule(ModuleType type) {
		DeviceModule module = modules.get(type);
		if (module == null) {
			switch (type) {
			case COMMON_ICCARD:
				module = new ICCardModuleImpl(this);
				break;
			case COMMON_HEALTHMANAGE:
				module = new HealthManageModule(this);
				break;
			case COMMON_CARDPACKAGEMANAGE:
				module = new CardPackageManageModule(this);
				break;
			case COMMON_DEVICEMANAGER:
				module = new WatchDeviceManager(watch);
				break;
			case COMMON_SECURITY:
				module = new WatchSecurityModule(watch);
				break;
			case COMMON_TLVMSGMANAGE:
				module = new WatchTLVMsgManage(watch);
				break;
			default:
				return null;
			}
			modules.put(type, module);
		}
		return module;
	}

	@Override
	public synchronized DeviceModule getExModule(String name) {
		if (!"EMV_LEVEL2".equals(name)) {
			return null;
		}
		if (emvModule == null) {
			emvModule = new EmvLevel2Module(watch);
		}
		return emvModule;
	}

	@Override
	public Object execute(AbstractCommand command, long timeout, TimeUnit timeUnit) {
		if (!alive) {
			throw new DeviceRTException(-102, "device is not connected!");
		}
		CommandEntity entity = command.getEntity();
		byte[] answer = watch.exchange(entity.code(), packer.encode(command));
		// the answer starts with a two-character status: "00" is success
		String status = new String(answer, 0, 2);
		if (!"00".equals(status)) {
			throw new DeviceInvokeException(status, "指令返回状态错误！");
		}
		byte[] body = new byte[answer.length - 2];
		System.arraycopy(answer, 2, body, 0, body.length);
		return packer.decode(entity.responseClass(), body);
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void reset() {
		watch.reset();
	}

	@Override
	public void refresh() {
		modules.clear();
	}

	@Override
	public void cancelCurrentExecute() {
	}

	@Override
	public void destroy() {
		if (alive) {
			alive = false;
			if (com.veltedor.lib.bluetooth.BTLinkerUtils.getInstance() != null) {
				com.veltedor.lib.bluetooth.BTLinkerUtils.getInstance().disconnect();
			}
			if (closeListener != null) {
				closeListener.onEvent(new ConnectionCloseEvent(null), closeListener.getUIHandler());
			}
		}
	}
}
