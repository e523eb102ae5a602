// Stand-in for the Newland device SDK (no registry serves it): the EMV level-2 module: terminal parameters, transaction controllers, the card's PBOC log.
package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.mtype.DeviceModule;

import java.util.List;

public interface EmvModule extends DeviceModule {
	void initEmvModule(Context context);

	boolean setTrmnlParams(TerminalConfig config);

	EmvTransController getEmvTransController(EmvControllerListener listener);

	/** The controller of the run in progress, or null. */
	EmvTransController getCurrentEmvTransController();

	/** The card's PBOC transaction log (com.newland.me.module.emv.level2.PbocTransLog entries). */
	List fetchPbocLog(EmvControllerListener listener);
}
