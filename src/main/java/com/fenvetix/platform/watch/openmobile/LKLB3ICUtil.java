/*
 * Adapts the SDK's service, reader, session and channel objects to the LKL interfaces, so callers
 * can walk from a service to its readers, a session and channels using only LKL types. Each wrap
 * method returns null for null input instead of building a wrapper, and each wrapper forwards its
 * calls to the object it holds.
 */
package com.fenvetix.platform.watch.openmobile;

import com.fenvetix.library.util.StringUtil;
import com.landicorp.android.landibandb3sdk.openmobileapi.Channel;
import com.landicorp.android.landibandb3sdk.openmobileapi.Reader;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEService;
import com.landicorp.android.landibandb3sdk.openmobileapi.Session;
import com.landicorp.util.ByteUtils;

import java.io.IOException;

public class LKLB3ICUtil {

    public static LKLChannel wrapChannel(String aid, Channel channel) {

        return channel == null ? null : new ChannelWrapper(aid, channel);

    }

    public static LKLSession wrapSession(Session session) {

        return session == null ? null : new SessionWrapper(session);
    }

    public static LKLSEService wrapSEService(SEService service) {

        return service == null ? null : new SEServiceWrapper(service);
    }

    public static LKLReader wrapReader(Reader reader) {

        return reader == null ? null : new ReaderWrapper(reader);

    }

    /**
     * Private and built only by wrapChannel, which refuses a null channel, so the null branches
     * below are not reached through this class.
     */
    private static final class ChannelWrapper implements LKLChannel {

        final String aid;
        final Channel channel;

        ChannelWrapper(String aid, Channel channel) {
            this.aid = aid;
            this.channel = channel;
        }

        @Override
        public final void close() {
            if (this.channel != null)
                this.channel.close();
        }

        /**
         * Unlike the B1 channel wrapper, a missing channel counts as closed here.
         */
        @Override
        public final boolean isClosed() {
            if (this.channel == null)
                return true;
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
            // Returns the SDK channel's own select response.
            return this.channel.getSelectResponse();
        }

    }

    /**
     * Private and built only by wrapSession, which refuses null, so session is set whenever these
     * methods run through this class.
     */
    private static final class SessionWrapper implements LKLSession {

        final Session session;

        SessionWrapper(Session session) {
            this.session = session;
        }

        @Override
        public final LKLChannel openLogicalChannel(byte[] aid) throws IOException {
            LKLChannel channel;
            if (this.session == null) {
                channel = null;
            } else {
                Channel channel1 = session.openBasicChannel(aid);
                channel = LKLB3ICUtil.wrapChannel(ByteUtils.byteArray2HexString(aid), channel1);
            }
            return channel;
        }

        @Override
        public final LKLChannel openBasicChannel(byte[] aid) throws IOException {
            LKLChannel channel;
            if (this.session == null) {
                channel = null;
            } else {
                Channel channel1 = this.session.openLogicalChannel(aid);
                channel = LKLB3ICUtil.wrapChannel(StringUtil.bytesToHex(aid), channel1);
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
            if (this.session != null) {
                this.session.closeChannels();
            }
        }

    }

    /**
     * Holds the service given to wrapSEService and wraps its readers again on each getReaders
     * call, so no wrapper is cached.
     */
    private static final class SEServiceWrapper implements LKLSEService {

        final SEService service;

        SEServiceWrapper(SEService service) {
            this.service = service;
        }

        /**
         * Returns null when there is no service or the SDK returns no reader array. Otherwise it
         * returns an array of the same length with each reader wrapped in place; a null entry
         * stays null because wrapReader returns null for it.
         */
        @Override
        public final LKLReader[] getReaders() {
            LKLReader[] readers = null;
            if (this.service != null) {
                Reader[] haliReaders = this.service.getReaders();
                if (haliReaders != null) {
                    readers = new LKLReader[haliReaders.length];
                    int i = 0;
                    for (Reader reader : haliReaders) {
                        readers[i++] = LKLB3ICUtil.wrapReader(reader);
                    }
                }
            }
            return readers;
        }

    }

    private static final class ReaderWrapper implements LKLReader {

        final Reader reader;

        ReaderWrapper(Reader reader) {
            this.reader = reader;
        }

        @Override
        public final LKLSession openSession() throws IOException {
            LKLSession session;
            if (this.reader == null)
                session = null;
            else
                session = LKLB3ICUtil.wrapSession(this.reader.openSession());
            return session;
        }

    }
}
