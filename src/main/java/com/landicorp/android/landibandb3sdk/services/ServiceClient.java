/*
 * Binds an Android service and turns Request objects into blocking round trips. Call bind and wait
 * for onConnected before execute, because the sending Messenger is set only when BoundConnection
 * sees the connection; until then sendSync returns null. Each execute asks the request whether it
 * can be sent, builds its Message, and blocks the caller in MessageSender.sendSync. The reply
 * arrives on a separate HandlerThread, and a non-null reply is handed back to the request.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import com.landicorp.android.landibandb3sdk.services.command.Request;

public class ServiceClient {
    private String tag = this.getClass().getSimpleName();
    private Context context;

    BoundConnection connection;

    Messenger messenger;

    boolean bound;

    private Class serviceClass;

    public ServiceClient(Context context, Class serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void bind(ServiceCallback callback) {
        // A live earlier binding is released first so only one connection stays registered; errors
        // from unbindService are printed and ignored.
        if(connection != null && bound) {
            try {
                context.unbindService(connection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        connection = new BoundConnection(this);
        connection.setCallback(callback);

        Intent intent = new Intent(context, serviceClass);
        boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // When bindService fails no onConnected follows, so the callback hears onDisconnected at
        // once.
        if(!result) {
            callback.onDisconnected();
        }
    }

    public void unbind() {
        if(connection != null && bound) {
            try {
                context.unbindService(connection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public Message sendMessage(Message message) {
        return MessageSender.sendSync(messenger, message);
    }

    public boolean execute(Request request) {
        if (!request.canSend()) {
            return false;
        }
        Message reply = sendMessage(request.toMessage());
        // A null reply (not connected, or the send failed) leaves the result unread.
        if (reply != null) {
            request.readResult(reply);
        }
        // true means the request was passed on, not that a reply was read.
        return true;
    }
}
