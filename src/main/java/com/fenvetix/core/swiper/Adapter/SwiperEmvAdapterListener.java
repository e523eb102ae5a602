/*
 * Adds EMV transaction callbacks to the collection listener: start, completion, abort, an error
 * message, and the success flag of the online step with its transaction info.
 */
package com.fenvetix.core.swiper.Adapter;

import com.newland.mtype.module.common.emv.EmvTransInfo;

public interface SwiperEmvAdapterListener extends SwiperCollectionAdapterListener {

    void onTransStart(EmvTransInfo info);
    void onTransComplete(EmvTransInfo info);
    void onTransAborted(EmvTransInfo info);
    void onEmvError(String errorMessage);

    void onOnlineResult(boolean success, EmvTransInfo info);
}
