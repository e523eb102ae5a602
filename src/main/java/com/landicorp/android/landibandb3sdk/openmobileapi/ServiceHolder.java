package com.landicorp.android.landibandb3sdk.openmobileapi;

import android.content.Context;

import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;
import com.landicorp.android.landibandb3sdk.services.ServiceClient;
import com.landicorp.android.landibandb3sdk.services.command.Request;

/**
 * The SE service's connection to the band service; requests sent through it block until the band
 * answers, so they must not run on the main looper.
 */
public class ServiceHolder {
    ServiceChannel listener;
    private final ServiceClient client;

    ServiceHolder(Context context) {
        client = new ServiceClient(context.getApplicationContext(), LDDeviceOperatorServices.class);
    }

    void bind() {
        client.bind(new ServiceHolderCallback(this));
    }

    void unbind() {
        client.unbind();
    }

    public boolean execute(Request request) {
        return client.execute(request);
    }
}
