/*
 * Base for EMV modules: it holds a shared tag-reference table, the online PIN configuration that
 * controllers copy when they prepare a transaction, and a blocking account-info read built on an
 * asynchronous controller. Subclasses supply createController. getAccountInfo starts a zero-amount
 * run on that controller and waits on the callback for a card-info result or an error.
 */
package com.newland.me.module.emv;

import android.content.Context;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.ModuleOwner;
import com.newland.mtypex.emv.codec.EmvPackageCodec;
import com.newland.mtypex.emv.codec.tag.EmvPackageCodecImpl;

import java.math.BigDecimal;
import java.util.Set;

public abstract class BaseEmvModule extends AbstractModule implements EmvModule {
	protected static final int DEFAULT_TIMEOUT_MS = 48000;// 默认超时时间
    /**
     * Static, so one codec and its type map serve every module instance; a lookup by tag id
     * returns whatever the map holds for that key, or null for an unknown tag.
     */
    final static EmvPackageCodec tagRefTable = new EmvPackageCodecImpl();
    /**
     * Volatile because API callers set it while controllers read it from their own threads through
     * getOnlinePinConfig.
     */
    private volatile OnlinePinConfig onlinePinConfig;

	public BaseEmvModule(ModuleOwner communicationSystem) {
		super(communicationSystem);
	}

    @Override
    public EmvTagRef getSystemSupportTagRef(int tagId) {
        return (EmvTagRef) tagRefTable.getTypeMap().get(tagId);
    }

    protected abstract EmvTransController createController(
			EmvControllerListener listener);

	@Override
	public void initEmvModule(Context context) {

	}

    @Override
    public EmvCardInfo getAccountInfo(Set requiredAccountTags) {
		AccountInfoCallback listener = new AccountInfoCallback(this, (byte) 0);
		createController(listener).startEmv(new BigDecimal("0.00"), null, false);
		// If the thread is interrupted, the wait ends early and the flag checks below still decide
		// the outcome, so null can be returned with neither a result nor an error.
		try {
			listener.await();
		} catch (InterruptedException e) {
		}

		if (listener.done) {
			return listener.cardInfo;
		}
		// Errors that are not EMV errors are wrapped, so callers only see EmvTransferException; an
		// EmvTransferException is rethrown unchanged.
		if (listener.error != null) {
			if (!EmvTransferException.class.isInstance(listener.error)) {
				throw new EmvTransferException("failed to get acct info!",
						listener.error);
			} else {
				throw (EmvTransferException) listener.error;
			}
		}

		return null;
	}
	
	@Override
	public void setOnlinePinConfig(OnlinePinConfig config){
		this.onlinePinConfig = config;
	}

    OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }




}
