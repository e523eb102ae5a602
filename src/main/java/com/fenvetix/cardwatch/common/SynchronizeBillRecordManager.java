package com.fenvetix.cardwatch.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvetix.platform.bean.CardBill;
import com.fenvetix.platform.dao.CardBillDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.SportRequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SynchronizeBillRecordManager {

    SynchronizeBillRecordManager() {
        executor = Executors.newCachedThreadPool();
        handler = new SynchronizeBillRecordManager$2(this, Looper.getMainLooper());
    }

    public static SynchronizeBillRecordManager getInstance() {
        return SynchronizeBillRecordManager$InstanceHolder.INSTANCE;
    }

    private final int MSG_UPLOAD = 0x33;
    private final int MSG_FINISH = 0x34;

    boolean isSyncing = false;

    private ExecutorService executor;
    private Handler handler;


    public final void collectAndSave(final Context context, final String userId, final String terminalId, final String cardNumber, final List records) {
        if (!isSyncing)
            executor.execute(new SynchronizeBillRecordManager$1(this, records, userId, cardNumber, terminalId, context));
    }

    private CardBillDao billDao;

    final void clearRecords() {
        DeviceManger.getInstance().queueOpDD(new SynchronizeBillRecordManager$3(this));
    }

    final void sendUploadMessage(Context context, String userId, String terminalId, String cardNumber) {
        Message message = handler.obtainMessage();
        message.what = MSG_UPLOAD;
        message.obj = context;
        Bundle bundle = new Bundle();
        bundle.putString("", terminalId);
        bundle.putString("userId", userId);
        bundle.putString("terminalId", cardNumber);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    static void saveBills(ArrayList tempBillList) {
        if (tempBillList != null && tempBillList.size() > 0) {
            for (int i = 0; i < tempBillList.size(); i++) {
                CardBill tempBill = (CardBill) tempBillList.get(i);
                CardBillDao.getInstance().saveBill(tempBill);
            }
        }
    }

    private ArrayList queryBills(final String tempCardNum, final String cardNum) {
        if (billDao == null) {
            billDao = CardBillDao.getInstance();
        }
        return billDao.queryBills(new String[]{"", ""}, new String[]{tempCardNum, cardNum}, "", "", null);
    }

    final void startSync(final Context context, final String userId, final String tempCardNum, final String cardNum) {
        ArrayList tempBillList = queryBills(tempCardNum, cardNum);
        if (tempBillList == null || tempBillList.size() == 0) {
            handler.sendEmptyMessage(MSG_FINISH);
            return;
        }
        uploadBills(context, userId, tempCardNum, cardNum, tempBillList);
    }

    private void uploadBills(final Context context, final String userId, final String tempCardNum, final String cardNum, final ArrayList tempBillList) {
        BusinessRequest uploadConsume = SportRequestFactory.uploadConsumeHistory(context, cardNum, tempCardNum, tempBillList);
        uploadConsume.setShowProgress(false);
        uploadConsume.setShowToast(false);
        uploadConsume.setRequestEvents(new SynchronizeBillRecordManager$4(this, context, userId, tempCardNum, cardNum, tempBillList));
        uploadConsume.execute();
    }

    final void deleteThenUpload(final Context context, final String userId, final String tempCardNum, final String cardNum, final ArrayList tempBillList) {
        executor.execute(new SynchronizeBillRecordManager$5(this, tempBillList, context, userId, tempCardNum, cardNum));
    }

    static void deleteBill(CardBill item) {
        if (item != null) {
            CardBillDao.getInstance().deleteBill(item);
        }
    }
}
