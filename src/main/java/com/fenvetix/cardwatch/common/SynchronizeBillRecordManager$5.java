package com.fenvetix.cardwatch.common;

import android.content.Context;

import com.fenvetix.platform.bean.CardBill;

import java.util.ArrayList;
import java.util.Iterator;

class SynchronizeBillRecordManager$5 implements Runnable {
    final SynchronizeBillRecordManager manager;
    final ArrayList tempBillList;
    final Context context;
    final String userId;
    final String tempCardNum;
    final String cardNum;

    SynchronizeBillRecordManager$5(com.fenvetix.cardwatch.common.SynchronizeBillRecordManager synchronizebillrecordmanager, ArrayList tempBillList, Context context, String userId, String tempCardNum, String cardNum) {
        this.manager = synchronizebillrecordmanager;
        this.tempBillList = tempBillList;
        this.context = context;
        this.userId = userId;
        this.tempCardNum = tempCardNum;
        this.cardNum = cardNum;
    }

    @Override
    public void run() {
        for (Iterator iterator = tempBillList.iterator(); iterator.hasNext(); ) {
            CardBill item = (CardBill) iterator.next();
            SynchronizeBillRecordManager.deleteBill(item);
        }

        manager.sendUploadMessage(context, userId, tempCardNum, cardNum);
    }
}
