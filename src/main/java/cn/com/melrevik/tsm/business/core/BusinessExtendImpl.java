package cn.com.melrevik.tsm.business.core;

import cn.com.melrevik.tsm.business.BusinessExtend;

/**
 * The manager's BusinessExtend over the shared business basics.
 */
public class BusinessExtendImpl implements BusinessExtend {
	private final CardBusinessBasic businessBasic;

	public BusinessExtendImpl(CardBusinessBasic businessBasic) {
		this.businessBasic = businessBasic;
	}
}
