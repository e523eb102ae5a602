package com.fenvetix.platform.watch.openmobile;

import com.landicorp.android.landibandb3sdk.openmobileapi.Channel;
import com.landicorp.android.landibandb3sdk.openmobileapi.Reader;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEService;
import com.landicorp.android.landibandb3sdk.openmobileapi.Session;

public class LKLB3ICUtil {

    public static LKLChannel wrapChannel(String aid, Channel channel) {

        return channel == null ? null : new LKLB3ICUtil$1(aid, channel);

    }

    public static LKLSession wrapSession(Session session) {

        return session == null ? null : new LKLB3ICUtil$2(session);
    }

    public static LKLSEService wrapSEService(SEService service) {

        return service == null ? null : new LKLB3ICUtil$3(service);
    }

    public static LKLReader wrapReader(Reader reader) {

        return reader == null ? null : new LKLB3ICUtil$4(reader);

    }

}
