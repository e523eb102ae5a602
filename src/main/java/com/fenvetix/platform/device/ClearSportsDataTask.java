package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.SportsRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads every stored sports record into healthyList. Each stored record is deleted from the
 * watch after it is read.
 */
class ClearSportsDataTask extends ExecutorTask {
    final DeviceManger manager;

    ClearSportsDataTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            if (this.manager.healthyList == null) {
                this.manager.healthyList = new ArrayList();
            }

            // A fresh list is used on every call, so earlier results posted to callers stay intact.
            ArrayList records = new ArrayList();
            this.manager.healthyList = records;

            byte[] positionBytes = this.manager.watchController.readRawData();
            List positionList = new ArrayList();

            if (positionBytes == null) {
                postResult(this.manager.device, records);
            } else {

                // every position is encoded in two bytes
                byte[] pair = new byte[2];
                // An odd trailing byte is ignored. For example, 5 bytes give 2 positions.
                for (int k = 0; k < positionBytes.length / 2; k++) {
                    System.arraycopy(positionBytes, k * 2, pair, 0, 2);
                    positionList.add(Integer.valueOf(ByteConvertUtils.bytesToInt(pair)));
                }

                int aFinal = positionList.size();
                for (int i = 0; i < aFinal; i++) {

                    int k = ((Integer) positionList.get(i));
                    SportsRecord record;
                    // Position 57120 marks the current record. It is read with a separate call and
                    // is never deleted.
                    if (k == 57120)
                        record = this.manager.watchController.getSportsRecord();
                    else {
                        record = this.manager.watchController.getSportsRecordByIndex(k);
                    }

                    // Records that come back null are skipped and not deleted, so they stay on the
                    // watch for a later pass.
                    if (record != null) {
                        records.add(record);

                        // The total sent here is the byte count, not the number of positions. With
                        // 4 positions over 8 bytes, progress stops at 4 of 8.
                        postProgress(new ArrayList(records), i + 1, positionBytes.length);

                        if (k != 57120)
                            this.manager.watchController.removeRecord(k);
                    }
                }
                postResult(this.manager.device, records);
            }
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
