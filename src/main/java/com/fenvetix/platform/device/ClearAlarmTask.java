package com.fenvetix.platform.device;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads every stored sports data entry into sportsList. Each entry is deleted from the watch
 * after it is read.
 */
class ClearAlarmTask extends ExecutorTask {
    final DeviceManger manager;

    ClearAlarmTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            if (this.manager.sportsList == null) {
                this.manager.sportsList = new ArrayList();
            }

            // The list is reused across calls and cleared; callers are posted copies of it.
            this.manager.sportsList.clear();

            byte[] positionBytes = this.manager.watchController.readExtraData();
            List positionList = new ArrayList();

            if (positionBytes == null) {
                postResult(this.manager.device, new ArrayList(this.manager.sportsList));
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
                    Object data;
                    // Position 57152 is read with a separate current-data call. Neither 57152 nor
                    // 57153 is ever deleted.
                    if (k == 57152)
                        data = this.manager.watchController.getRawStatus();
                    else {
                        data = this.manager.watchController.getDataItem(k);
                    }

                    // Entries that come back null are skipped and not deleted.
                    if (data != null) {
                        this.manager.sportsList.add(data);

                        // The total sent here is the byte count, not the number of positions. With
                        // 3 positions over 6 bytes, progress stops at 3 of 6.
                        postProgress(new ArrayList(this.manager.sportsList), i + 1, positionBytes.length);

                        if (k != 57152 && k != 57153)
                            this.manager.watchController.removeDataItem(k);
                    }
                }
                postResult(this.manager.device, new ArrayList(this.manager.sportsList));
            }
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
