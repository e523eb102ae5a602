/*
 * Base for the capture fragments. Each instance builds its own LivenessFileManager in onCreate,
 * keeps an index that subclasses pass on as the liveness type and use in file names, and keeps a
 * capture flag that stays false until startCapture is called. setCallBack must come after
 * onCreate, because manager is null before then.
 */
package com.fenvetix.lkllivess.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.lkllivess.manager.LivenessFileManager;

public abstract class BaseFragment extends Fragment {
    /**
     * Built in onCreate with the hosting activity as its context, and null until then.
     */
    public LivenessFileManager manager;
    /**
     * Fragment的索引号
     */
    protected int index = 0;

    /**
     * 录制状态
     */
    protected boolean isCapture = false;

    /**
     * Fragment需要做的初始化工作
     */
    public abstract void init();

    /**
     * Fragment需要加载的自定义的view
     */
    public abstract void load();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new LivenessFileManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setCallBack(LivenessFileManager.LiveNessImgHandleCallBack callBack) {
        manager.setCallBack(callBack);
    }

    public final void startCapture() {
        isCapture = true;
    }

}
