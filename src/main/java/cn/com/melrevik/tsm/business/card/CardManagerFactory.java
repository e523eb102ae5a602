/*
 * Picks a CardManager implementation for a card application type. The static createManager builds
 * a new manager on every call, and a lazily created singleton instance is kept separately for
 * getInstance callers.
 */
package cn.com.melrevik.tsm.business.card;

import cn.com.melrevik.tsm.business.card.base.CardManager;
import cn.com.melrevik.tsm.business.card.core.LntAppManager;
import cn.com.melrevik.tsm.business.card.core.ShTourAppManager;
import cn.com.melrevik.tsm.business.card.core.StpcManager;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

public class CardManagerFactory {
	private FMLog log = LogFactory.getInstance().getLog();
	private final String className = CardManagerFactory.class.getName();

	// 单例
	private static CardManagerFactory instance = null;
	private CardManagerFactory() {
		super();
	}

	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	static public CardManagerFactory getInstance() {
		if (instance == null) {
			instance = new CardManagerFactory();
		}
		return instance;
	}

    /** 创建卡管理器的工厂方法 **/
    public static CardManager createManager(EnumCardAppType cardAppType) {
		// A null type and STPC both give a StpcManager, SH_TOUR_CARD and SH_TOUR_APP share
		// ShTourAppManager, and every other type falls through to LntAppManager; a
		// CardRuntimeException thrown while constructing leaves the result null.
		CardManager handler = null;

		try {
			if (cardAppType == null) {
				handler = new StpcManager();
			} else if (cardAppType == EnumCardAppType.STPC) {
				handler = new StpcManager();
			} else if (cardAppType == EnumCardAppType.SH_TOUR_CARD) {
				handler = new ShTourAppManager();
			} else if (cardAppType == EnumCardAppType.SH_TOUR_APP) {
				handler = new ShTourAppManager();
			} else {
				handler = new LntAppManager();
			}
		} catch (CardRuntimeException e) {
		}

		return handler;
    }
}
