/*
 * Camera fragment that only delegates view creation to CameraOverlapFragment; unlike
 * FaceOverlapFragment, it registers no preview callback, so none of its frames reach detection.
 */
package com.fenvetix.lkllivess.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.lkllivess.view.CameraOverlapFragment;

public class FaceVideoFragement extends CameraOverlapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
