/*
 * Adapts the bluetooth API's service, reader, session and channel objects to the LKL interfaces,
 * so callers can go from a service to its readers, a session and channels without touching library
 * types. Each wrap method returns null for null input instead of building a wrapper, and each
 * wrapper forwards its calls to the object it holds.
 */
package com.fenvetix.platform.watch.openmobile;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISession;
import com.fenvetix.library.util.StringUtil;

import java.io.IOException;

public class LKLB1ICUtil {

    public static LKLChannel wrapChannel(String aid, IChannel channel) {

        return channel == null ? null : new ChannelWrapper(aid, channel);

    }

    public static LKLSession wrapSession(ISession session) {

        return session == null ? null : new SessionWrapper(session);
    }

    public static LKLSEService wrapSEService(ISEService service) {

        return service == null ? null : new SEServiceWrapper(service);
    }

    public static LKLReader wrapReader(IReader reader) {

        return reader == null ? null : new ReaderWrapper(reader);

    }

    /**
     * Private and built only by wrapChannel, which refuses a null channel, so the null branches
     * below are not reached through this class.
     */
    private static final class ChannelWrapper implements LKLChannel {

        final String aid;
        final IChannel channel;

        ChannelWrapper(String aid, IChannel channel) {
            this.aid = aid;
            this.channel = channel;
        }

        @Override
        public final void close() {
            if (this.channel != null)
                this.channel.close();
        }

        @Override
        public final boolean isClosed() {
            if (this.channel == null)
                return false;
            return this.channel.isClosed();
        }

        @Override
        public final byte[] transmit(byte[] cmd) throws IOException {
            if (this.channel == null)
                return null;
            return this.channel.transmit(cmd);
        }

        @Override
        public final byte[] getSelectResponse() {
            if (this.channel == null)
                return null;
            // The select response is read with the library channel's receive call.
            return this.channel.receive();
        }

    }

    private static final class SessionWrapper implements LKLSession {

        final ISession session;

        SessionWrapper(ISession session) {
            this.session = session;
        }

        @Override
        public final LKLChannel openLogicalChannel(byte[] aid) throws IOException {
            LKLChannel channel;
            if (this.session == null) {
                channel = null;
            } else {
                IChannel channel1 = session.openBasicChannel(aid);
                channel = LKLB1ICUtil.wrapChannel(StringUtil.bytesToHex(aid), channel1);
            }
            return channel;
        }

        @Override
        public final LKLChannel openBasicChannel(byte[] aid) throws IOException {
            LKLChannel channel;
            if (this.session == null) {
                channel = null;
            } else {
                IChannel channel1 = this.session.openLogicalChannel(aid);
                channel = LKLB1ICUtil.wrapChannel(StringUtil.bytesToHex(aid), channel1);
            }
            return channel;
        }

        @Override
        public final void close() {
            if (this.session != null)
                this.session.close();
        }

        @Override
        public final boolean isClosed() {
            boolean closed;
            if (this.session != null)
                closed = this.session.isClosed();
            else
                closed = false;
            return closed;
        }

        /**
         * Calls closeChannels only; the session's own close is not called here.
         */
        @Override
        public final void disconnect() {
            if (this.session != null)
                this.session.closeChannels();
        }

    }

    /**
     * Holds the service given to wrapSEService and wraps its readers again on each getReaders
     * call, so no wrapper is cached.
     */
    private static final class SEServiceWrapper implements LKLSEService {

        final ISEService service;

        SEServiceWrapper(ISEService service) {
            this.service = service;
        }

        /**
         * Returns null when there is no service or the library returns no reader array. Otherwise
         * it returns an array of the same length with each reader wrapped in place; a null entry
         * stays null because wrapReader returns null for it.
         */
        @Override
        public final LKLReader[] getReaders() {
            LKLReader[] readers = null;
            if (this.service != null) {
                IReader[] haliReaders = this.service.getReaders();
                if (haliReaders != null) {
                    readers = new LKLReader[haliReaders.length];
                    int i = 0;
                    for (IReader reader : haliReaders) {
                        readers[i++] = LKLB1ICUtil.wrapReader(reader);
                    }
                }
            }
            return readers;
        }

    }

    private static final class ReaderWrapper implements LKLReader {

        final IReader reader;

        ReaderWrapper(IReader reader) {
            this.reader = reader;
        }

        @Override
        public final LKLSession openSession() throws IOException {
            LKLSession session;
            if (this.reader == null)
                session = null;
            else
                session = LKLB1ICUtil.wrapSession(this.reader.openSession());
            return session;
        }

    }
}
