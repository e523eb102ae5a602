package com.landicorp.android.landibandb3sdk.openmobileapi;

import android.content.Context;

import com.landicorp.android.landibandb3sdk.openmobileapi.service.SmartcardService2;

/**
 * Entry to the band's secure element: binds to the band service and, once bound, offers the
 * element as one reader.
 */
public class SEService {

    public interface Callback {
        void onConnected(SEService service);

        void onDisconnected();
    }

    private final Callback callback;
    private final ServiceHolder holder;
    private SmartcardService2 smartcardService;

    public SEService(Context context, Callback callback) {
        this.callback = callback;
        this.holder = new ServiceHolder(context);
        holder.listener = new ServiceChannel() {
            @Override
            public void onConnected(ServiceHolder serviceHolder) {
                smartcardService = new SmartcardService2(serviceHolder);
                if (SEService.this.callback != null) SEService.this.callback.onConnected(SEService.this);
            }

            @Override
            public void onDisconnected() {
                smartcardService = null;
                if (SEService.this.callback != null) SEService.this.callback.onDisconnected();
            }
        };
        holder.bind();
    }

    public boolean isConnected() {
        return smartcardService != null;
    }

    public Reader[] getReaders() {
        if (!isConnected()) throw new IllegalStateException("service is not connected");
        return new Reader[]{new Reader(this, smartcardService, "SE")};
    }

    public void shutdown() {
        holder.unbind();
        smartcardService = null;
    }
}
