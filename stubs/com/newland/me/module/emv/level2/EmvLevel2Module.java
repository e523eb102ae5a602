// Stand-in for the Newland device SDK (no registry serves it): the watch's EMV level-2 module (ex module "EMV_LEVEL2"): terminal parameters, controllers, the PBOC log.
package com.newland.me.module.emv.level2;

import android.content.Context;

import com.newland.me.B1Watch;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.TerminalConfig;

import java.util.List;

public class EmvLevel2Module implements EmvModule {
	private final B1Watch watch;
	private EmvLevel2Controller current;

	public EmvLevel2Module(B1Watch watch) {
		this.watch = watch;
	}

	public void initEmvModule(Context context) {
	}

	public boolean setTrmnlParams(TerminalConfig config) {
		watch.setMerchantName(config.getMerchantName());
		return true;
	}

	public synchronized EmvTransController getEmvTransController(EmvControllerListener listener) {
		current = new EmvLevel2Controller(watch, listener);
		return current;
	}

	public synchronized EmvTransController getCurrentEmvTransController() {
		return current;
	}

	public List fetchPbocLog(EmvControllerListener listener) {
		return watch.getPbocLog();
	}

	public ModuleType getStandardModuleType() {
		return null;
	}

	public String getExModuleType() {
		return "EMV_LEVEL2";
	}

	public boolean isStandardModule() {
		return false;
	}
}
