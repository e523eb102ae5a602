package com.fenvetix.cardwatch.common;

import android.content.Context;

import com.fenvetix.platform.bean.CardBill;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.bean.LKLConsumeRecord;

import java.util.ArrayList;
import java.util.List;

class SynchronizeBillRecordManager$1 implements Runnable {
    final SynchronizeBillRecordManager manager;
    final List records;
    final String userId;
    final String cardNumber;
    final String terminalId;
    final Context context;

    SynchronizeBillRecordManager$1(com.fenvetix.cardwatch.common.SynchronizeBillRecordManager manager, List records, String userId, String cardNumber, String terminalId, Context context) {
        this.manager = manager;
        this.records = records;
        this.userId = userId;
        this.cardNumber = cardNumber;
        this.terminalId = terminalId;
        this.context = context;
    }

    @Override
    public void run() {
        manager.isSyncing = true;
        if (DeviceManger.getInstance().getDevice() != null) {
            ArrayList tempBillList = new ArrayList();
            for (int i = 0; i < records.size(); i++) {
                LKLConsumeRecord record = (LKLConsumeRecord) records.get(i);
                List tempList = record.getItems();
                if (tempList != null && tempList.size() > 0) {
                    for (int count = 0; count < tempList.size(); count++) {
                        String dateStr = (String) tempList.get(count);
                        CardBill bill = new CardBill();
                        bill.setCardNumber(userId);
                        bill.setBillDate(dateStr);
                        bill.setBillAmount(cardNumber);
                        bill.setMemo(terminalId);
                        bill.setBillStatus(record.getTradeNo());
                        tempBillList.add(bill);
                    }
                }
            }

            if (tempBillList.size() > 0) {
                SynchronizeBillRecordManager.saveBills(tempBillList);
            }
            manager.sendUploadMessage(context, userId, terminalId, cardNumber);
        }
    }
}
