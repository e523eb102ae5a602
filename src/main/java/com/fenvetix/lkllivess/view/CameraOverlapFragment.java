package com.fenvetix.lkllivess.view;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.liveness.R;
import com.fenvetix.lkllivess.live.BaseFragment;

import java.io.IOException;

/**
 * Front camera preview of the liveness screen. Subclasses register a preview callback to receive
 * NV21 frames of previewWidth x previewHeight.
 */
public class CameraOverlapFragment extends BaseFragment implements SurfaceHolder.Callback {
    protected Camera camera;
    protected Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    protected int previewWidth = 640;
    protected int previewHeight = 480;
    private int cameraId = 0;
    private Camera.PreviewCallback previewCallback;
    private SurfaceHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.linkface_fragment_camera_overlap, container, false);
        SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.surfaceViewCamera);
        surfaceView.getHolder().addCallback(this);
        openCamera();
        return view;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        Camera.getCameraInfo(cameraId, cameraInfo);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
        }
        if (previewCallback != null) {
            camera.setPreviewCallback(previewCallback);
        }
    }

    public final void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /** Stops taking frames (after a failed or broken action). */
    @Override
    public void init() {
        isCapture = false;
    }

    /** Takes frames again, from a restarted preview. */
    @Override
    public void load() {
        openCamera();
        if (camera != null) {
            camera.startPreview();
        }
        isCapture = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
        if (holder != null) {
            surfaceCreated(holder);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
