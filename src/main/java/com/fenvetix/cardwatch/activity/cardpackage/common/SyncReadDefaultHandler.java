/*
 * First step of syncDefaultCard: receives the default id read through queueFlagAsync and takes one
 * of two paths, depending on the flag passed in. With enable true, the id becomes selectedCardId,
 * the matching bank card is marked default and cached, UnionPay devices check that the card is on
 * the device, and the callback gets onCardSelected. With enable false, the id becomes uid and
 * SyncCheckAtsHandler takes over.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.CardCache;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.CardPackageDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SyncReadDefaultHandler extends ExecutingHandler {
    final NewCardViewController controller;
    final boolean enable;
    final boolean alwaysDefault;

    SyncReadDefaultHandler(NewCardViewController controller, boolean enable) {
        this.controller = controller;
        this.enable = enable;
        // Always true, so the UnionPay check below depends only on isUnionPaySupported.
        this.alwaysDefault = true;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // The result is upper-cased on both paths, so a null result throws before any state
        // changes.
        if (enable) {
            // Remember the default card id read from the device
            controller.selectedCardId = paramValue.toUpperCase();

            // Search the card list by id and set default flag
            MyCard myCard = controller.findSelectedCard();

            if (myCard == null) {
                // When no card matched, the cached bank default is cleared by storing an empty tag
                // under the user's mobile and the seid.
                CardCache cardCache = new CardCache();
                cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                cardCache.setTag("");
                cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());
                CardPackageDao.getInstance().saveBankDefault(cardCache);
            }

            if (alwaysDefault) {
                if (NewCardViewController.isUnionPaySupported()) {
                    // myCard may be null here; if the id is then missing from the device,
                    // SelectedCardCheckHandler sends empty details through updateCardProfile.
                    controller.ensureCardSelected(myCard);
                }
            }

            // Notify UI selected card changed
            controller.getCardListCallBack().onCardSelected();
        } else {
            controller.uid = paramValue.toUpperCase();

            DeviceManger.getInstance().queueOpHH(new SyncCheckAtsHandler(this));
        }
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // A failed read passes status 0 on either path.
        controller.getCardListCallBack().showStatus(0);
    }
}
