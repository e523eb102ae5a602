// Stand-in for the Newland device SDK (no registry serves it): the receiver of an EMV run's events,
// as the level-2 module calls it back; the app's controller listener extends it.
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
	/** The card answered: its applications are in the info's AID select map; select one to go on. */
	void onEmvStart(EmvTransController controller, EmvTransInfo transInfo);

	/** The selected application's card data. */
	void onCardInfo(EmvTransInfo transInfo);

	/** The run needs the issuer online; sign tells whether the card asks for a signature. */
	void onOnlineCardInfo(boolean sign, EmvTransInfo transInfo);

	void onEmvEnd();
}
