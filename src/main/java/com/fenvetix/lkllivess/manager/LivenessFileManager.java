/*
 * Runs liveness detection on each frame and saves the frame that passes. handleDetection calls the
 * detector on the caller's thread; on PASSED it queues a FileHandleRunnabel on a one-thread
 * executor, which turns the NV21 bytes into a bitmap, writes it, and reports through the callback
 * on the main thread. passedTypes is shared by both threads and lets each type be saved once,
 * until a failed save or lost face tracking clears it.
 */
package com.fenvetix.lkllivess.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.lkllivess.util.FileUtil;
import com.fenvetix.lkllivess.util.LogPrint;
import com.fenvetix.lkllivess.util.Util;
import com.sensetime.stlivenesslibrary.LivenessDetector;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LivenessFileManager {

    final String tag = LivenessFileManager.class.getSimpleName();

    private LivenessDetector detector;

    private Context context;
    private final int type = 1;


    /**
     * Copy of the latest DETECTING frame for type 0; it is reused from frame to frame and
     * reallocated only when the frame size changes.
     */
    private byte[] lastFrame = null;
    private float quality = -1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Synchronized because the caller thread adds and clears entries while the worker thread
     * removes them.
     */
    Set passedTypes = Collections.synchronizedSet(new HashSet());
    /**
     * A single thread, so saves run one at a time, in the order the PASSED frames arrive.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);


    LiveNessImgHandleCallBack callBack;

    static class FileHandleRunnabel implements Runnable {
        final LivenessFileManager owner;
        private int liveType = 0;
        private LiveImgBean bean;

        public FileHandleRunnabel(LivenessFileManager owner, LiveImgBean bean, int liveType) {
            this.owner = owner;
            this.bean = bean;
            this.liveType = liveType;
            LogPrint.log(owner.tag, "FileHandleRunnabel---liveType==" + liveType);
        }

        @Override
        public void run() {
            try {
                Bitmap bmp = Util.nv21ToBitmap(bean.getImageContent(), bean.getImageWidth(), bean.getImageHeight());
                boolean isSavedSuccess = FileUtil.saveBitmap(bmp, bean.getFilePath());
                LogPrint.log(owner.tag, "------isSavedSuccess=" + isSavedSuccess);
                // 4: 换脸
                if (liveType == 4) {
                    // For type 4, the state change is posted and the type is removed from
                    // passedTypes at once, so a later PASSED frame can queue another save.
                    owner.postState(liveType);
                    owner.passedTypes.remove(liveType);
                }
                // 0: 眨眼
                if (liveType != 0 || isSavedSuccess) {
                    // Type 0 is reported only if the bitmap was written; every other type is
                    // reported even when the save failed. The path is the storage root, a
                    // separator and then the relative path.
                    String filePath = String.format("%s%s%s", Environment.getExternalStorageDirectory().getAbsoluteFile(),
                            File.separator, bean.getFilePath());
                    owner.postResult(liveType, filePath, "");
                } else {
                    // A failed type-0 save, like any exception below, frees the type so that a
                    // later PASSED frame can retry.
                    owner.passedTypes.remove(liveType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                owner.passedTypes.remove(liveType);
            }
        }
    }

    public LivenessFileManager(Context c) {
        context = c;
        // With a null context no detector is made here; handleDetection creates one on first use.
        if (c != null) {
            detector = new LivenessDetector(c);
            detector.createHandleOrNot();
        }
        ensureDirectory();
    }

    public final void startDetection(int[] types) {
        detector.endWrapper();
        LivenessDetector.Motion[] motions = new LivenessDetector.Motion[types.length];
        // Codes 0 to 3 map to blink, nod, mouth and yaw; any other code leaves its slot null.
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case 0:
                    motions[i] = LivenessDetector.Motion.BLINK;
                    break;
                case 1:
                    motions[i] = LivenessDetector.Motion.NOD;
                    break;
                case 2:
                    motions[i] = LivenessDetector.Motion.MOUTH;
                    break;
                case 3:
                    motions[i] = LivenessDetector.Motion.YAW;
                    break;
                default:
                    break;
            }
        }
        detector.setMotionList(motions);
        detector.start(256);
    }


    public final void handleDetection(LiveImgBean bean, int type) {

        if (detector == null) {
            detector = new LivenessDetector(context);
            detector.createHandleOrNot();
        }
        LivenessDetector.DetectStatus status = detect(bean);

        LogPrint.log(tag, "----mstatus==" + status);
        switch (status) {
            case DETECTING:
                // For type 0, each frame that is still being detected is copied, so the most
                // recent one is kept.
                if (type == 0) {
                    if (lastFrame == null || lastFrame.length != bean.getImageContent().length) {
                        lastFrame = new byte[bean.getImageContent().length];
                    }
                    System.arraycopy(bean.getImageContent(), 0, lastFrame, 0, lastFrame.length);
                }
                break;
            case TRACKING_MISSED:
                LogPrint.log(tag, "----changeFace==" + status);
                // Losing the face clears every saved type, so all of them can be captured again,
                // and reports state 4.
                passedTypes.clear();
                postState(4);
                break;
            case PASSED:
                LogPrint.log(tag, "----mstatus==" + status);
                // For type 0, the bytes of the passing frame are overwritten in place with the
                // last DETECTING frame, so that earlier frame is the one that gets saved.
                if (type == 0) {
                    if (lastFrame != null) {
                        System.arraycopy(lastFrame, 0, bean.getImageContent(), 0, lastFrame.length);
                    }
                }
                // Only the first PASSED frame for a type is queued; later ones are dropped until
                // the type is removed again.
                if (!passedTypes.contains(type)) {
                    executor.submit(new FileHandleRunnabel(this, bean, type));
                    passedTypes.add(type);
                }
                break;
        }
    }


    public final void setCallBack(LiveNessImgHandleCallBack callBack) {
        this.callBack = callBack;
    }

    private LivenessDetector.DetectStatus detect(LiveImgBean imgBean) {
        // The timestamp is given in seconds, so 12345 ms becomes 12.345.
        return detector.detectNV21(imgBean.getImageContent(), imgBean.getImageWidth(), imgBean.getImageHeight(),
                imgBean.getOrientation(),
                (double) System.currentTimeMillis() / 1000.0D);
    }


    private void postState(final int state) {
        if (this.callBack != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    callBack.onStatusChanged(state);
                }
            });
        }
    }

    final void postResult(final int type, final String fileImgPath, final String fileLogPath) {
        if (this.callBack != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    callBack.onImageSaved(type, fileImgPath);
                }
            });
        }
    }

    /**
     * Both methods run on the main thread; onStatusChanged receives 4 when face tracking is lost
     * or after a type-4 frame has been processed.
     */
    public interface LiveNessImgHandleCallBack {
        void onStatusChanged(int state);

        void onImageSaved(int type, String fileImgPath);
    }


    /**
     * Called on every construction; it creates the image directory under external storage.
     */
    private static void ensureDirectory() {
        FileUtil.createDir(String.format("%s%s%s", Environment.getExternalStorageDirectory().getAbsoluteFile()
                , File.separator, Util.getImageDirName()));
    }


}
