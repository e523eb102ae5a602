/*
 * Adds to collection adapters a way to read EMV data bytes and pass a second-issuance request.
 */
package com.fenvetix.core.swiper.Adapter;

import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

public abstract class SwiperEmvAdapter extends SwiperCollectionAdapter {

    public abstract byte[] getEmvData();

    public abstract void secondIssuance(SecondIssuanceRequest info);
}
