/*
 * Feeds camera preview frames into liveness detection. The root view is built, and the preview
 * callback registered, only once; later onCreateView calls reuse that view. Frames are ignored
 * until startCapture sets isCapture. After that, each non-empty frame is wrapped in a LiveImgBean
 * and handed to the manager, with this fragment's index as the type.
 */
package com.fenvetix.lkllivess.live;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.lkllivess.manager.LiveImgBean;
import com.fenvetix.lkllivess.util.LogPrint;
import com.fenvetix.lkllivess.util.Util;
import com.fenvetix.lkllivess.view.CameraOverlapFragment;

public class FaceOverlapFragment extends CameraOverlapFragment {

    private final String tag = "FaceOverlapFragment";

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            registerPreviewCallback();
        } else {
            // A cached view still attached to its old parent would make the new parent throw when
            // adding it, so the view is detached first.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void registerPreviewCallback() {
        super.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (isCapture) {
                    if (data == null || data.length == 0) {
                        LogPrint.log(tag, "onPreviewFrame方法中参数 data 为空。");
                    } else {
                        processFrame(data);
                    }
                }
            }
        });
    }




    public final void processFrame(byte[] data) {
        LiveImgBean imgBean = new LiveImgBean();
        imgBean.setImageContent(data);
        long currentTimeMillis = System.currentTimeMillis();
        // The image path and the log path share one timestamp, so both names match for the same
        // frame.
        imgBean.setFilePath(Util.getImgFilePath(index, currentTimeMillis));
        imgBean.setLogPath(Util.getLogFilePath(index, currentTimeMillis));
        imgBean.setOrientation(cameraInfo.orientation);
        imgBean.setImageWidth(previewWidth);
        imgBean.setImageHeight(previewHeight);
        // The stride is set equal to the width, so the rows are treated as packed with no padding.
        imgBean.setImageStride(previewWidth);

        manager.handleDetection(imgBean, index);
    }
}
