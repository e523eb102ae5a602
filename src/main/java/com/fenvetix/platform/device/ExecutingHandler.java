/*
 * Callback base class for a task with result type T; every hook is empty, so subclasses override
 * only those they need.
 */
package com.fenvetix.platform.device;

import com.fenvetix.platform.bean.Device;

public class ExecutingHandler<T> {

    public void onProgress(Object progress, int i, int n) {}

    public void onSuccess(Device device, T object) {}

    public void onFailure(Exception e) {}

    public void onError(Exception e) {}

    public void onFinish() {}
}
