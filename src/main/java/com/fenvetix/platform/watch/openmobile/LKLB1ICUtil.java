package com.fenvetix.platform.watch.openmobile;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISession;

public class LKLB1ICUtil {

    public static LKLChannel wrapChannel(String aid, IChannel channel) {

        return channel == null ? null : new LKLB1ICUtil$1(aid, channel);

    }

    public static LKLSession wrapSession(ISession session) {

        return session == null ? null : new LKLB1ICUtil$2(session);
    }

    public static LKLSEService wrapSEService(ISEService service) {

        return service == null ? null : new LKLB1ICUtil$3(service);
    }

    public static LKLReader wrapReader(IReader reader) {

        return reader == null ? null : new LKLB1ICUtil$4(reader);

    }

}
