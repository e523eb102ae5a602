/*
 * Second step of syncDefaultCard(false): compares the string returned by queueOpHH with the uid
 * stored by the previous step. It then picks one of four routes: an ATS refresh through the
 * cancel, fetch, update and write chain; a refresh through readCardUid; a silent profile query; or
 * clearing the cached traffic default. Both refresh routes end by calling syncDefaultCard(false)
 * again, and the atsUpdated flag they set sends that second pass to the profile-query branch for
 * the same matching card.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.CardCache;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.CardPackageDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SyncCheckAtsHandler extends ExecutingHandler {
    final SyncReadDefaultHandler parent;

    SyncCheckAtsHandler(SyncReadDefaultHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // The match is by substring after upper-casing the result; for example uid "AB12" matches
        // the result "xxab12yy", because "XXAB12YY" contains it.
        if (StringUtil.isNotEmpty(parent.controller.uid)
                && StringUtil.isNotEmpty(paramValue)
                && paramValue.toUpperCase().contains(parent.controller.uid)) {
            final MyCard myCard = parent.controller.findUidCard();

            // The first branch needs all four conditions; a card with isAtsUpdate "1" whose id is
            // not within the constant string goes to readCardUid instead.
            if (myCard != null
                    && "A00000000386980701AA".contains(myCard.getId())
                    && !parent.controller.atsUpdated
                    && "1".equals(myCard.getIsAtsUpdate())) {
                DeviceManger.getInstance().queueStringG(parent.controller.uid,
                        new SyncCancelDefaultHandler(this));
            } else if (null != myCard && "1".equals(myCard.getIsAtsUpdate()) && !parent.controller.atsUpdated) {
                // ATS not updated yet for this card
                parent.controller.readCardUid(myCard);
            } else {
                // With step 3, ProfileQueryStepEvents and ProfileWriteStepHandler call no
                // callback, so onRequestFailed cannot follow and onRequestStarted is called here
                // straight away.
                parent.controller.requestCardList(3);
                parent.controller.getCardListCallBack().onRequestStarted();
            }
        } else {
            // No matching default card: clear the cached traffic default
            CardCache cardCache = new CardCache();
            // Storing an empty category under the user's mobile and the seid makes the cached
            // traffic default read as none.
            cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
            cardCache.setCategory("");
            cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());
            CardPackageDao.getInstance().saveTrafficDefault(cardCache);

            parent.controller.getCardListCallBack().showStatus(1);
        }
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        parent.controller.getCardListCallBack().showStatus(0);
    }
}
