/*
 * Copies consume records read from a device into the local bill table, then uploads them in
 * batches until none are left. Control passes between a cached thread pool and a Handler on the
 * main looper. collectAndSave runs CollectRecordsTask off the main thread, which turns record
 * items into CardBills, saves them and posts MSG_UPLOAD. On the main thread, startSync queries
 * stored bills. A non-empty result is sent in one request; on success the bills are deleted on the
 * pool and MSG_UPLOAD is posted again. An empty result posts MSG_FINISH, which queues a device
 * clear and ends the cycle. collectAndSave starts nothing while the shared isSyncing flag is true,
 * and the flag is cleared on finish or on upload failure.
 */
package com.fenvetix.cardwatch.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.CardBill;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.dao.CardBillDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.watch.bean.LKLConsumeRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SynchronizeBillRecordManager {

    /**
     * The Handler is bound to the main Looper, so startSync and uploadBills run on the main thread
     * whichever thread posts the message.
     */
    SynchronizeBillRecordManager() {
        executor = Executors.newCachedThreadPool();
        handler = new SyncHandler(this, Looper.getMainLooper());
    }

    public static SynchronizeBillRecordManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Handler codes. SyncHandler matches them as the literals 51 (0x33) and 52 (0x34), so changing
     * a value here means changing the case labels as well.
     */
    private final int MSG_UPLOAD = 0x33;
    private final int MSG_FINISH = 0x34;

    boolean isSyncing = false;

    private ExecutorService executor;
    private Handler handler;


    /**
     * records must hold LKLConsumeRecord objects, because CollectRecordsTask casts each element.
     */
    public final void collectAndSave(final Context context, final String userId, final String terminalId, final String cardNumber, final List records) {
        if (!isSyncing)
            executor.execute(new CollectRecordsTask(this, records, userId, cardNumber, terminalId, context));
    }

    private CardBillDao billDao;

    /**
     * Only queues a clear operation with DeviceManger. Its outcome reaches statistics alone,
     * through ClearRecordsHandler.
     */
    final void clearRecords() {
        DeviceManger.getInstance().queueOpDD(new ClearRecordsHandler(this));
    }

    /**
     * terminalId is stored under the empty key and cardNumber under "terminalId". SyncHandler
     * reads them back as tempCardNum and cardNum for startSync, so a key renamed here must also be
     * renamed there.
     */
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

    /**
     * Null or empty lists are skipped. Every element must be a CardBill and is saved one at a time
     * through the DAO.
     */
    static void saveBills(ArrayList tempBillList) {
        if (tempBillList != null && tempBillList.size() > 0) {
            for (int i = 0; i < tempBillList.size(); i++) {
                CardBill tempBill = (CardBill) tempBillList.get(i);
                CardBillDao.getInstance().saveBill(tempBill);
            }
        }
    }

    /**
     * Fetches the DAO singleton once and reuses it. startSync treats a null result the same as an
     * empty one.
     */
    private ArrayList queryBills(final String tempCardNum, final String cardNum) {
        if (billDao == null) {
            billDao = CardBillDao.getInstance();
        }
        return billDao.queryBills(new String[]{"", ""}, new String[]{tempCardNum, cardNum}, "", "", null);
    }

    final void startSync(final Context context, final String userId, final String tempCardNum, final String cardNum) {
        ArrayList tempBillList = queryBills(tempCardNum, cardNum);
        // An empty table ends the cycle, including after the last uploaded batch has been deleted.
        if (tempBillList == null || tempBillList.size() == 0) {
            handler.sendEmptyMessage(MSG_FINISH);
            return;
        }
        uploadBills(context, userId, tempCardNum, cardNum, tempBillList);
    }

    /**
     * Sends the whole batch in one request with no progress display or toast. UploadBillsEvents
     * keeps the same list, so the success path deletes exactly the bills that were sent.
     */
    private void uploadBills(final Context context, final String userId, final String tempCardNum, final String cardNum, final ArrayList tempBillList) {
        BusinessRequest uploadConsume = SportRequestFactory.uploadConsumeHistory(context, cardNum, tempCardNum, tempBillList);
        uploadConsume.setShowProgress(false);
        uploadConsume.setShowToast(false);
        uploadConsume.setRequestEvents(new UploadBillsEvents(this, context, userId, tempCardNum, cardNum, tempBillList));
        uploadConsume.execute();
    }

    /**
     * Deletion runs on the executor rather than the main thread. The task posts MSG_UPLOAD
     * afterwards so startSync queries whatever remains.
     */
    final void deleteThenUpload(final Context context, final String userId, final String tempCardNum, final String cardNum, final ArrayList tempBillList) {
        executor.execute(new DeleteBillsTask(this, tempBillList, context, userId, tempCardNum, cardNum));
    }

    /**
     * Null items are skipped.
     */
    static void deleteBill(CardBill item) {
        if (item != null) {
            CardBillDao.getInstance().deleteBill(item);
        }
    }

    private static final class CollectRecordsTask implements Runnable {
        final SynchronizeBillRecordManager manager;
        final List records;
        final String userId;
        final String cardNumber;
        final String terminalId;
        final Context context;

        CollectRecordsTask(SynchronizeBillRecordManager manager, List records, String userId, String cardNumber, String terminalId, Context context) {
            this.manager = manager;
            this.records = records;
            this.userId = userId;
            this.cardNumber = cardNumber;
            this.terminalId = terminalId;
            this.context = context;
        }

        /**
         * Each string in a record's item list becomes one CardBill, so a record with three items
         * yields three bills with that record's trade number. When DeviceManger has no device, no
         * bill is saved and no message is posted.
         */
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
                // Posted after saving, so the query in startSync runs against the stored rows.
                // Here terminalId becomes tempCardNum and cardNumber becomes cardNum.
                manager.sendUploadMessage(context, userId, terminalId, cardNumber);
            }
        }
    }

    /**
     * Runs on the main Looper. Messages with any other what value are ignored.
     */
    private static final class SyncHandler extends Handler {
        final SynchronizeBillRecordManager manager;

        SyncHandler(SynchronizeBillRecordManager manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // MSG_UPLOAD: unpacks the Bundle written by sendUploadMessage and looks for the
                // next batch.
                case 51:
                    Context context = (Context) msg.obj;
                    String tempCardNum = msg.getData().getString("");
                    String userId = msg.getData().getString("userId");
                    String cardNum = msg.getData().getString("terminalId");
                    manager.startSync(context, userId, tempCardNum, cardNum);
                    break;
                // MSG_FINISH: logs success, queues the device clear and reopens collectAndSave.
                // Because the clear is only queued, isSyncing drops before the clear completes.
                case 52:
                    LogUtil.log();
                    StatisticManager.getInstance();
                    StatisticManager.onEvent("Upload_ConsumeRecord_Success");
                    manager.clearRecords();
                    manager.isSyncing = false;
                    break;
            }
        }
    }

    /**
     * Reports the device clear result to statistics only and changes no sync state.
     */
    private static final class ClearRecordsHandler extends ExecutingHandler {
        final SynchronizeBillRecordManager manager;

        ClearRecordsHandler(SynchronizeBillRecordManager manager) {
            super();
            this.manager = manager;
        }

        @Override
        public final void onSuccess(Device device, Object result) {
            // result is cast to String, so any other non-null type throws ClassCastException. The
            // base onSuccess runs inside onClearDone.
            onClearDone(device, (String) result);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            StatisticManager.getInstance();
            StatisticManager.onEvent("Clear_ConsumeRecord_Failed");
        }

        private void onClearDone(Device device, String result) {
            super.onSuccess(device, result);
            LogUtil.log();
            StatisticManager.getInstance();
            StatisticManager.onEvent("Clear_ConsumeRecord_Success");
        }
    }

    /**
     * Bound to one batch. Success hands the same list to deleteThenUpload. Failure ends the cycle
     * and leaves the bills stored, so a later cycle's query finds them again.
     */
    private static final class UploadBillsEvents extends IHttpRequestEvents {
        final SynchronizeBillRecordManager manager;
        final Context context;
        final String userId;
        final String tempCardNum;
        final String cardNum;
        final ArrayList tempBillList;

        UploadBillsEvents(SynchronizeBillRecordManager manager, Context context, String userId, String tempCardNum, String cardNum, ArrayList tempBillList) {
            super();
            this.manager = manager;
            this.context = context;
            this.userId = userId;
            this.tempCardNum = tempCardNum;
            this.cardNum = cardNum;
            this.tempBillList = tempBillList;
        }

        @Override
        public final void onSuccess(HttpRequest request) {
            super.onSuccess(request);
            manager.deleteThenUpload(context, userId, tempCardNum, cardNum, tempBillList);
        }

        @Override
        public final void onFailure(HttpRequest httprequest, BaseException baseexception) {
            super.onFailure(httprequest, baseexception);
            manager.isSyncing = false;
            StatisticManager.getInstance();
            StatisticManager.onEvent("Upload_ConsumeRecord_Failed");
        }
    }

    private static final class DeleteBillsTask implements Runnable {
        final SynchronizeBillRecordManager manager;
        final ArrayList tempBillList;
        final Context context;
        final String userId;
        final String tempCardNum;
        final String cardNum;

        DeleteBillsTask(SynchronizeBillRecordManager manager, ArrayList tempBillList, Context context, String userId, String tempCardNum, String cardNum) {
            this.manager = manager;
            this.tempBillList = tempBillList;
            this.context = context;
            this.userId = userId;
            this.tempCardNum = tempCardNum;
            this.cardNum = cardNum;
        }

        @Override
        public void run() {
            // Deletes every bill of the uploaded batch, then posts MSG_UPLOAD so the loop
            // continues with the next query.
            for (Iterator iterator = tempBillList.iterator(); iterator.hasNext(); ) {
                CardBill item = (CardBill) iterator.next();
                SynchronizeBillRecordManager.deleteBill(item);
            }

            manager.sendUploadMessage(context, userId, tempCardNum, cardNum);
        }
    }

    /**
     * The JVM initialises this holder, and so builds INSTANCE, the first time getInstance reads
     * it.
     */
    static class InstanceHolder {
        public static final SynchronizeBillRecordManager INSTANCE = new SynchronizeBillRecordManager();
    }
}
