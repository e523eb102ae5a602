/*
 * Receives card info, EMV results and failures; PBOCHandler wraps failures as
 * IllegalStateException.
 */
package com.fenvetix.platform.swiper;

import com.fenvetix.platform.watch.bean.LKLICCardInfo;

public interface PBOCTransferCallback {

    void onCardInfo(LKLICCardInfo cardInfo);

    void onError(Throwable error);

    void onResult(boolean success, LKLICCardInfo info);
    
}
