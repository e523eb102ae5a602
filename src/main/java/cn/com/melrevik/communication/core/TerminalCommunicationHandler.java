/*
 * Runs a request/response protocol with a remote platform over one TCP socket. `open` connects,
 * `select` runs a session handshake, `transceive` exchanges encrypted, MAC-checked data messages,
 * and `close` ends the session. Every frame is a 12-byte message head (control word, PDU field,
 * session id, sequence), then a body and a trailer check. `sendRequest` prefixes a length header
 * from `dataLengthHandle`, writes under `comLock` and reads one reply. The handshake sets
 * `sessionKey`, `sessionId` and `lastSeq`, which later data and close messages depend on.
 * `socketOpen` and `sessionOpen` are cleared on send failures, session or sequence mismatches, or
 * after 540000 ms without a send.
 */
package cn.com.melrevik.communication.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.communication.CommunicationNotify;
import cn.com.melrevik.communication.TerminalCommunication;
import cn.com.melrevik.communication.exception.CommunicationException;
import cn.com.melrevik.communication.exception.SocketException;
import cn.com.melrevik.communication.exception.session.OpenSessionException;
import cn.com.melrevik.exception.InvalidParameterException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.algorithm.DES;
import cn.com.melrevik.util.algorithm.MAC;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;
import cn.com.melrevik.util.socket.DataLengthHandle;
import cn.com.melrevik.util.socket.ReceiveHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds one socket and one session state at a time. All protocol methods share the fields below:
 * `volatile` marks flags read across calls, and `comLock` serializes socket setup and each
 * request/reply pair.
 */
public class TerminalCommunicationHandler implements TerminalCommunication
{
    private ReceiveHandler receiveHandler;
    /**
     * Holds the complete last data request built by `transceive` (head, ciphertext and 4-byte
     * MAC). It is reset to null when a session opens or when `close` starts.
     */
    byte[] lastReqControlByte;
    private DataInputStream inputStream;
    private DataOutputStream outputStream;
    private CommunicationNotify notifyListener;
    /**
     * Sixteen random bytes sent as the challenge in `select`, then used as the 3DES key to decrypt
     * that handshake's reply body.
     */
    private byte[] randomEData;
    /**
     * Eight random bytes sent in the open-session request; the reply's first data field must equal
     * them, tying the reply to this request.
     */
    private byte[] randomCData;
    /**
     * Sequence number of the last accepted data reply. `updateSendSeq` derives `nextSeq` from it,
     * and `select` seeds it with the granted starting value minus 1.
     */
    private volatile long lastSeq;
    /**
     * Sequence placed in each outgoing head; `checkResponse` requires the reply to carry exactly
     * this value.
     */
    private volatile long nextSeq;
    /**
     * True only while `transceive` is sending and waiting for its reply; its `finally` block
     * resets it.
     */
    private volatile boolean reseting;
    private boolean openSessioning;
    private int retryCount = 3;
    private int retryInterval = 1000;
    private final int defaultTimeout = 5000;
    private Socket socket = null;
    private int macKeyStart = 4;
    private int macKeyEnd = 12;
    private volatile boolean sending = false;
    /**
     * Set true only after `open` fully succeeds. It is cleared by `isOpen`, by send failures in
     * `select`/`transceive`/`close`, and by the idle check in `isSocketOpen`.
     */
    private volatile boolean socketOpen = false;
    /**
     * Set true only at the end of a successful `select`. It is cleared by `close`, by session id
     * or sequence errors, and by the idle check in `isConnected`.
     */
    private volatile boolean sessionOpen = false;
    /**
     * Read timeout in milliseconds, used for the socket and for `ReceiveHandler`. `open` replaces
     * it with the `LinkInfo` timeout unless that timeout is -1.
     */
    private int socketTimeout = 5000;
    private FMLog logger = LogFactory.getInstance().getLog();
    private String logTag = TerminalCommunicationHandler.class.getName();
    /**
     * Millisecond time of the last open, handshake or data send. The idle checks expire the socket
     * and session once 540000 ms have passed since this time.
     */
    private volatile long lastSendTime = 0L;
    /**
     * Encodes the length header sent before each frame and tells `ReceiveHandler` how to read the
     * reply's length.
     */
    private DataLengthHandle dataLengthHandle = new NFCosDataLengthHandler();
    /**
     * Replaced by the 16-byte key from the handshake. The whole key is the 3DES key for data
     * bodies, and bytes 4 to 11 form the 8-byte MAC key for requests and replies.
     */
    private byte[] sessionKey = new byte[16];
    /**
     * Replaced by the session id from the handshake. It is written into each data and close head
     * and must match the id in every data reply.
     */
    private byte[] sessionId = new byte[4];
    private volatile LinkedList sendQueue = new LinkedList<>();
    /**
     * Held across write-and-receive, and across socket creation, so two callers cannot interleave
     * frames or read each other's replies.
     */
    private Lock comLock = new ReentrantLock();

    @Override
    public final void setNotify(CommunicationNotify notify)
    {
        this.notifyListener = notify;
    }


    private void setResetFlag(boolean resetFlag)
    {
        this.reseting = resetFlag;
    }


    /**
     * Concatenates the length header and frame, writes and flushes them, then blocks in
     * `ReceiveHandler.receive` until one framed reply arrives or `socketTimeout` expires, and
     * returns what it reads. Both streams are checked before locking, so a method called while
     * unconnected fails at once without taking the lock.
     */
    private final byte[] sendRequest(byte[] reqHead, byte[] reqData)
        throws IOException
    {
        if (this.inputStream == null) {
            if (this.logger != null) this.logger.error(getClass().getName(), FM_Bytes.unscrambleBytesText("",2,81));
            throw new IOException(FM_Utils.unscrambleUtilsText(3,45,""));
        }
        if (this.outputStream == null) {
            if (this.logger != null) this.logger.error(getClass().getName(), FM_Long.unscrambleLongText("",3));
            throw new IOException(FM_Utils.unscrambleUtilsText(3,107,""));
        }

        // The lock covers everything from the write to the end of the receive. Releasing it
        // earlier would let another thread's request claim this reply.
        this.comLock.lock();

        byte[] rspHead = null;
        try
        {
            byte[] req = FM_Bytes.append2(reqHead, reqData);

            this.outputStream.write(req);
            if (this.logger != null)
            {
                getClass().getName();
                new StringBuilder(FM_Bytes.unscrambleBytesText("",4,30)).append(FM_Bytes.toHex(req));
            }
            this.outputStream.flush();

            this.receiveHandler = ReceiveHandler.getInstance();
            rspHead = this.receiveHandler.receive(this.dataLengthHandle, this.socketTimeout, this.inputStream);
        }
        catch (IOException e)
        {
            if (this.logger != null) this.logger.error(getClass().getName(), BCCUtil.unscrambleBccText("",2,65));
            if (this.logger != null)
            {
                this.logger.warn(getClass().getName(), Util4Java.stackTraceToString(e));
                getClass().getName();
                CRCUtil.unscrambleCrcText(3,"");
            }
            // Any I/O failure, including a read timeout, becomes a new `IOException` that carries
            // the original stack trace as text. The `finally` block still releases the lock.
            throw new IOException(new StringBuilder(FM_Long.unscrambleLongText("",4)).append(Util4Java.stackTraceToString(e)).toString());
        }
        finally
        {
            this.comLock.unlock();
        }

        if (this.logger != null)
        {
            getClass().getName();
            new StringBuilder(Util4Java.xorTransform("",2,34)).append(FM_Bytes.toHex(rspHead));
        }

        return rspHead;
    }

    /**
     * Checks a data reply in a fixed order and throws a typed `CommunicationException` at the
     * first failure. The order is: non-empty, at least 12 bytes, response direction, session id,
     * sequence, response code, PDU field (ENCRYPTED+MAC), 4-byte MAC, ciphertext length, then 3DES
     * decryption and padding. It returns the plaintext with padding removed.
     */
    private final byte[] checkResponse(byte[] respData)
    {
        try {
            try {
                if ((respData == null) || (respData.length <= 0))
                {
                    if (this.logger != null) this.logger.error(this.logTag, Util4Java.xorTransform("",2,121));
                    CommunicationException commex = new CommunicationException(FM_Utils.unscrambleUtilsText(4,11,""));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.RESPONSE_EMPTY);

                    throw commex;
                }
                // Twelve bytes is the message head length; a shorter reply cannot be parsed by
                // `MessageHead`.
                if (respData.length < 12)
                {
                    if (this.logger != null) this.logger.warn(this.logTag, FM_Long.unscrambleLongText("",4));
                    CommunicationException commex = new CommunicationException(FM_Shorts.unscrambleShortsText(2,12,""));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.RESPONSE_LENGTH_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);

                    throw commex;
                }
                MessageHead messageHead = new MessageHead();
                messageHead.parse(Arrays.copyOf(respData, 12));
                ControlWord controlWord = messageHead.getControlWord();
                if (controlWord.getDirection() != ControlWord.Direction.RESPONSE) {
                    if (this.logger != null) this.logger.error(this.logTag, FM_Long.unscrambleLongText("",2));
                    CommunicationException commex = new CommunicationException(CRCUtil.unscrambleCrcText(1,""));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.DIRECTION_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);

                    throw commex;
                }
                // A different session id means the peer no longer recognizes this session.
                // Clearing `sessionOpen` makes `isConnected` false, and `select` will then run a
                // new handshake.
                if (!Arrays.equals(this.sessionId, messageHead.getSessionId()))
                {
                    if (this.logger != null) this.logger.error(this.logTag, FM_Exception.FM_Exception(4,83,""));
                    this.sessionOpen = false;
                    CommunicationException commex = new CommunicationException(FM_Bytes.unscrambleBytesText("",6,113));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.SESSION_ID_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }

                // The reply must echo the sequence of the request just sent; a mismatch also ends
                // the session locally.
                if (this.nextSeq != messageHead.getSequence())
                {
                    if (this.logger != null) this.logger.error(this.logTag, FM_Long.unscrambleLongText("",4));
                    this.sessionOpen = false;
                    CommunicationException commex = new CommunicationException(CRCUtil.unscrambleCrcText(2,""));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.SEQUENCE_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }
                // `lastSeq` advances only after the sequence matches. For example, with `lastSeq`
                // 9 the request carries 10, and a reply with 10 sets `lastSeq` to 10, so the next
                // request carries 11. After a failure here, `lastSeq` is unchanged and the next
                // request reuses the same number.
                this.lastSeq = this.nextSeq;
                // Response codes 0 and 14 pass this check; any other code is mapped by `fromCode`.
                // If the peer itself reports a session id or sequence error, the local session is
                // also marked closed.
                if ((controlWord.getResponseCode() != 0) && (controlWord.getResponseCode() != 14))
                {
                    CommunicationException.CommunicationExceptionType exType = CommunicationException.CommunicationExceptionType.fromCode(controlWord.getResponseCode());
                    if ((CommunicationException.CommunicationExceptionType.SESSION_ID_ERROR == exType) || (CommunicationException.CommunicationExceptionType.SEQUENCE_ERROR == exType))
                    {
                        this.sessionOpen = false;
                    }

                    CommunicationException commex = new CommunicationException(new StringBuilder(FM_Int.unscrambleIntText(4,"")).append(exType.getDescription()).toString());
                    commex.setExceptionType(exType);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }
                byte[] pduField = messageHead.getPduField();

                if ((pduField[0] != MessageHead.SecurityLevel.ENCRYPTED.getValue()) || (pduField[1] != MessageHead.CheckType.MAC.getValue()))
                {
                    if (this.logger != null) this.logger.error(this.logTag, Util4Java.xorTransform("",2,95));
                    CommunicationException commex = new CommunicationException(Util4Java.xorTransform("",4,90));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.MAC_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }

                // The last 4 bytes are the peer's MAC over everything before them. It is
                // recomputed with session key bytes 4 to 11 and an 8-byte zero IV, and its first 4
                // bytes are compared. For a 32-byte reply: the MAC is bytes 28 to 31, the MAC
                // input is bytes 0 to 27, and the ciphertext is bytes 12 to 27 (16 bytes).
                byte[] mac = Arrays.copyOfRange(respData, respData.length - 4, respData.length);
                byte[] calcedBytes = Arrays.copyOf(respData, respData.length - 4);

                byte[] key = Arrays.copyOfRange(this.sessionKey, 4, 12);
                byte[] iv = new byte[8];

                byte[] macBytes = MAC.computeMac(key, iv, calcedBytes);

                if (!Arrays.equals(mac, Arrays.copyOf(macBytes, 4)))
                {
                    if (this.logger != null) this.logger.error(this.logTag, new StringBuilder(FM_Shorts.unscrambleShortsText(4,74,"")).append(FM_Bytes.toHex(mac)).append(FM_CN.unscrambleCnText("",5)).append(FM_Bytes.toHex(macBytes)).append("").toString());
                    CommunicationException commex = new CommunicationException(BCCUtil.unscrambleBccText("",2,97));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.MAC_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }

                byte[] ciphertext = Arrays.copyOfRange(respData, 12, respData.length - 4);

                // Head plus MAC is 16 bytes, so the total length is a multiple of 8 exactly when
                // the ciphertext is, which 3DES block decryption needs. For example, 32 passes,
                // while 36 leaves a 20-byte ciphertext and fails.
                if ((ciphertext.length <= 0) || (respData.length % 8 != 0))
                {
                    CommunicationException commex = new CommunicationException(FM_Int.unscrambleIntText(2,""));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.DECRYPT_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }

                // Decrypts with the full 16-byte session key, the same key `transceive` encrypts
                // with.
                byte[] plaintext = DES.decrypt3Des(this.sessionKey, ciphertext);

                // A missing padding pattern after decryption means the key or the ciphertext does
                // not match, so the body is rejected rather than returned.
                if (!FM_Bytes.hasPadding(plaintext))
                {
                    if (this.logger != null) this.logger.error(this.logTag, FM_Utils.unscrambleUtilsText(4,70,""));
                    CommunicationException commex = new CommunicationException(FM_CN.unscrambleCnText("",1));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.DECRYPT_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }

                plaintext = FM_Bytes.trimPadding(plaintext);

                if (this.logger != null)
                {
                    new StringBuilder(FM_Long.unscrambleLongText("",1)).append(FM_Bytes.toHex(plaintext));
                }
                if (controlWord.isResendRequired()) {
                }
                return plaintext;
            } catch (ProtocolException e) {
            }
            return null;
        } catch (Throwable t) {
            // Rethrows any checked exception unchanged even though this method declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Sets `nextSeq` to `lastSeq + 1`, wrapping to 0 after 4294967295 so the value stays within 32
     * bits. It does not change `lastSeq`, so calling it twice without an accepted reply yields the
     * same number twice.
     */
    private final void updateSendSeq()
    {
        try
        {
            // For example, `lastSeq` 4294967295 gives `nextSeq` 0, and `lastSeq` -1 (a granted
            // start of 0) also gives 0.
            if (this.lastSeq < 4294967295L)
                this.nextSeq = (this.lastSeq + 1L);
            else
                this.nextSeq = 0L;
        }
        catch (ProtocolException localProtocolException)
        {
        }
    }

    /**
     * Tears the connection down rather than testing it. It marks the socket closed, then closes
     * the output stream, input stream and socket in that order. Each close failure is only logged,
     * each reference is set to null, and the method always returns true.
     */
    @Override
    public final boolean isOpen()
    {
        if (this.logger != null) FM_CN.unscrambleCnText("",2);
        this.socketOpen = false;
        try
        {
            if (this.outputStream != null)
                this.outputStream.close();
        }
        catch (IOException localIOException) {
            if (this.logger != null) this.logger.warn(this.logTag, Util4Java.stackTraceToString(localIOException));
        }

        this.outputStream = null;
        try
        {
            if (this.inputStream != null)
                this.inputStream.close();
        }
        catch (IOException localIOException1)
        {
            if (this.logger != null) this.logger.warn(this.logTag, Util4Java.stackTraceToString(localIOException1));
        }

        this.inputStream = null;
        try
        {
            if (this.socket != null)
                this.socket.close();
        }
        catch (IOException localIOException2)
        {
            if (this.logger != null) this.logger.warn(this.logTag, Util4Java.stackTraceToString(localIOException2));
        }
        this.socket = null;

        return true;
    }

    /**
     * Returns true at once if `isSocketOpen` still holds; that call also applies the idle expiry
     * first. Otherwise it checks that `linkInfo` is non-null, that the port is between 1 and 65534
     * inclusive and that the host is non-empty, then connects a new socket under `comLock`.
     */
    @Override
    public final boolean open(LinkInfo linkInfo) throws SocketException, InvalidParameterException
    {
        if (this.logger == null) {
            this.logger = LogFactory.getInstance().getLog();
        }

        if (isSocketOpen()) {
            return true;
        }
        if (linkInfo == null)
        {
            if (this.logger != null) this.logger.error(this.logTag, FM_Long.unscrambleLongText("",6));
            throw new InvalidParameterException(FM_Shorts.unscrambleShortsText(3,25,""));
        }
        // The `>=` test rejects 65535 as well as 0 and negatives.
        if ((linkInfo.getPort() <= 0) || (linkInfo.getPort() >= 65535))
        {
        	if (this.logger != null) this.logger.warn(this.logTag, FM_Bytes.unscrambleBytesText("",5,122));
            throw new InvalidParameterException(FM_CN.unscrambleCnText("",5));
        }

        if ((linkInfo.getHost() == null) || (linkInfo.getHost().length() <= 0))
        {
            if (this.logger != null) this.logger.warn(this.logTag, FM_Int.unscrambleIntText(1,""));
            throw new InvalidParameterException(FM_CN.unscrambleCnText("",2));
        }

        // A timeout of -1 keeps the current `socketTimeout`, which starts at 5000 ms.
        if (linkInfo.getTimeout() != -1)
        {
            this.socketTimeout = linkInfo.getTimeout();
        }

        this.comLock.lock();
        try
        {
            // Drops any earlier socket and streams first, so at most one connection is held.
            isOpen();
            this.socket = new Socket(linkInfo.getHost(), linkInfo.getPort());

            // A newly created `Socket` has `SO_TIMEOUT` 0, meaning reads never time out, so
            // `socketTimeout` is applied here to bound later reads.
            if (this.socket.getSoTimeout() == 0)
            {
                this.socket.setSoTimeout(this.socketTimeout);
            }

            this.inputStream = new DataInputStream(this.socket.getInputStream());
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
        }
        catch (IOException e)
        {
            if (this.logger != null)
            {
                new StringBuilder(BCCUtil.unscrambleBccText("",5,52)).append(linkInfo.getHost()).append("").append(linkInfo.getPort()); this.logger.warn(this.logTag, Util4Java.stackTraceToString(e));
            }
            // On any failure the partly built socket and streams are released before the error is
            // rethrown as `SocketException`.
            isOpen();
            throw new SocketException(Util4Java.stackTraceToString(e));
        }
        catch (Exception e)
        {
            if (this.logger != null)
            {
                new StringBuilder(CRCUtil.unscrambleCrcText(2,"")).append(linkInfo.getHost()).append("").append(linkInfo.getPort()); this.logger.warn(this.logTag, Util4Java.stackTraceToString(e));
            }
            isOpen();
            throw new SocketException(Util4Java.stackTraceToString(e));
        }
        finally
        {
            this.comLock.unlock();
        }

        // Reached only on success, so `socketOpen` never becomes true for a failed connect.
        this.socketOpen = true;
        this.lastSendTime = System.currentTimeMillis();

        return true;
    }

    /**
     * Returns true without any traffic if a session is already open. Otherwise it sends an
     * open-session request built from `termInfo` and two fresh random values, protected by CRC16.
     * It then checks the reply's length, direction, PDU field, CRC and response code, decrypts the
     * body with `randomEData` and confirms that `randomCData` is echoed. Finally it stores the
     * session key, session id and starting sequence and marks the session open.
     */
    @Override
    public final boolean select(TerminalInfo termInfo)
    {
        try {
            if (logger == null) {
                logger = LogFactory.getInstance().getLog();
            }
            if (!sessionOpen) {
                openSessioning = false;

                ControlWord controlWord = new ControlWord();
                controlWord.setDirection(ControlWord.Direction.REQUEST);
                controlWord.setMessageType(ControlWord.MessageType.SESSION);
                controlWord.setCommandType(ControlWord.CommandType.OPEN_SESSION);

                MessageHead messageHead = new MessageHead();
                messageHead.init();

                // The handshake is sent PLAIN with a CRC check, because no session key exists yet
                // to encrypt or MAC it.
                byte[] pduField = {
                        (byte) MessageHead.SecurityLevel.PLAIN.getValue(),
                        (byte) MessageHead.CheckType.CRC.getValue()
                };
                messageHead.setPduField(pduField);
                messageHead.setControlWord(controlWord);

                byte[] messageHeadbBytes = messageHead.toBytes();

                SessionRequestBuilder sessionRequest = new SessionRequestBuilder();
                sessionRequest.setAddress(termInfo.getKeyHeader());
                sessionRequest.setOptionalData2(termInfo.getHostId());

                sessionRequest.setSubCommand(termInfo.getKeyId());

                sessionRequest.setExponent(termInfo.getData());
                sessionRequest.setModulus(termInfo.getKeyModulus());
                sessionRequest.setOptionalData1(termInfo.getHeader());
                sessionRequest.setKeyMaterial(termInfo.getSessionKey());

                // `SecureRandom` supplies both values. The 8-byte one must come back in the reply,
                // and the 16-byte one becomes the key that decrypts the reply.
                Random random = new SecureRandom();

                this.randomCData = new byte[8];
                random.nextBytes(this.randomCData);
                sessionRequest.setSessionId(this.randomCData);

                this.randomEData = new byte[16];
                random.nextBytes(this.randomEData);
                sessionRequest.setChallenge(this.randomEData);

                byte[] m = sessionRequest.buildPacket();
                if (m == null)
                {
                    throw new OpenSessionException(FM_Shorts.unscrambleShortsText(4,3,""));
                }

                m = FM_Bytes.append2(messageHeadbBytes, m);

                // A CRC16 over head plus body is appended. The reply is checked the same way, with
                // its last 2 bytes compared to the CRC16 of everything before them.
                m = FM_Bytes.append2(m, CRCUtil.crc16(m));

                byte[] respBytes = null;
                try
                {
                    byte[] reqHead = this.dataLengthHandle.encodeLength(m.length);
                    respBytes = sendRequest(reqHead, m);
                }
                catch (IOException e)
                {
                    // Any send or receive failure marks the socket closed, so the caller must call
                    // `open` again before retrying.
                    this.socketOpen = false;
                    if (this.logger != null)
                    {
                        this.logger.warn(this.logTag, new StringBuilder(Util4Java.xorTransform("",4,101)).append(Util4Java.stackTraceToString(e)).toString());
                    }
                    throw new SocketException(Util4Java.stackTraceToString(e));
                }
                catch (Exception e)
                {
                    this.socketOpen = false;
                    throw new SocketException(Util4Java.stackTraceToString(e));
                }

                if (respBytes == null)
                {
                    if (this.logger != null) this.logger.warn(this.logTag, Util4Java.xorTransform("",3,93));
                    throw new CommunicationException(FM_CN.unscrambleCnText("",1));
                }

                if (respBytes.length < 12)
                {
                    CommunicationException commex = new CommunicationException(Util4Java.xorTransform("",1,65));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.HEAD_LENGTH_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }

                messageHead.parse(Arrays.copyOf(respBytes, 12));
                ControlWord respCtrl = messageHead.getControlWord();
                if (respCtrl.getDirection() != ControlWord.Direction.RESPONSE)
                {
                    CommunicationException commex = new CommunicationException(Util4Java.xorTransform("",2,106));
                    commex.setExceptionType(CommunicationException.CommunicationExceptionType.DIRECTION_ERROR);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                    throw commex;
                }
                byte[] respPduField = messageHead.getPduField();
                // The reply must also be PLAIN with CRC; a reply using other protection is treated
                // as an open-session failure.
                if ((respPduField[0] != MessageHead.SecurityLevel.PLAIN.getValue()) || (respPduField[1] != MessageHead.CheckType.CRC.getValue()))
                {
                    if (this.logger != null) this.logger.error(this.logTag, BCCUtil.unscrambleBccText("",5,9));
                    throw new OpenSessionException(FM_Exception.FM_Exception(6,11,""));
                }
                byte[] calcedBytes = Arrays.copyOf(respBytes, respBytes.length - 2);
                byte[] calcedCrc = CRCUtil.crc16(calcedBytes);
                byte[] dataCrc = Arrays.copyOfRange(respBytes, respBytes.length - 2, respBytes.length);
                if (!Arrays.equals(calcedCrc, dataCrc))
                {
                    if (this.logger != null) this.logger.error(this.logTag, Util4Java.xorTransform("",1,120));
                    throw new OpenSessionException(FM_Exception.FM_Exception(4,35,""));
                }

                byte[] pduData = Arrays.copyOfRange(respBytes, 12, respBytes.length - 2);

                // Only codes 0 and 14 pass. Code 14 is handled below as a handshake refusal whose
                // reason is in the body.
                if ((respCtrl.getResponseCode() != 0) && (respCtrl.getResponseCode() != 14))
                {
                    CommunicationException.CommunicationExceptionType exType = CommunicationException.CommunicationExceptionType.fromCode(respCtrl.getResponseCode());

                    CommunicationException commex = new CommunicationException(new StringBuilder(FM_Utils.unscrambleUtilsText(2,113,"")).append(exType.getDescription()).toString());
                    commex.setExceptionType(exType);
                    commex.setDirection(CommunicationException.CommandDirection.RESPONSE);

                    throw commex;
                }
                if (pduData.length <= 0)
                {
                    throw new CommunicationException(Util4Java.xorTransform("",2,7));
                }

                // With code 14, the first body byte is the open-session error code, mapped through
                // `OpenSessionExceptionType.fromCode`.
                if (respCtrl.getResponseCode() == 14)
                {
                    OpenSessionException.OpenSessionExceptionType exType = OpenSessionException.OpenSessionExceptionType.fromCode(pduData[0]);
                    OpenSessionException openex = new OpenSessionException(exType.getDescription());
                    openex.setExceptionType(exType);
                    throw openex;
                }

                byte[] key = this.randomEData;
                // Only a peer that received `randomEData` can produce a body that decrypts with
                // correct padding.
                byte[] result = DES.decrypt3Des(key, pduData);
                if (!FM_Bytes.hasPadding(result))
                {
                    if (this.logger != null) this.logger.error(this.logTag, FM_Bytes.unscrambleBytesText("",2,11));
                    throw new OpenSessionException(FM_CN.unscrambleCnText("",2));
                }
                result = FM_Bytes.trimPadding(result);

                OpenSessionResponse openResponse = new OpenSessionResponse();
                openResponse.parse(result);

                byte[] cdata = openResponse.getFirstData();
                // The echoed 8 bytes must equal those sent, otherwise the reply is rejected as not
                // belonging to this request.
                if (!Arrays.equals(cdata, this.randomCData))
                {
                    throw new OpenSessionException(FM_Bytes.unscrambleBytesText("",5,15));
                }
                this.sessionKey = openResponse.getThirdData();
                // The key must be 16 bytes: the whole key is the 3DES key, and bytes 4 to 11 are
                // sliced for the MAC key.
                if ((this.sessionKey == null) || (this.sessionKey.length != 16))
                {
                    throw new OpenSessionException(FM_Exception.FM_Exception(4,90,""));
                }
                byte[] fData = openResponse.getFourthData();
                // One is subtracted so that the first `updateSendSeq` yields the granted value. If
                // the value reads as 5, `lastSeq` becomes 4 and the first data request carries 5.
                this.lastSeq = (FM_Bytes.bytesToLong(FM_Bytes.append2(new byte[1], fData)) - 1L);
                this.sessionId = openResponse.getSecondData();
                this.sessionOpen = true;
                this.lastSendTime = System.currentTimeMillis();
                // A fresh session starts with no remembered data request.
                this.lastReqControlByte = null;
            }

            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Rejects null or empty input with `InvalidParameterException`. Otherwise it builds a DATA
     * request: it advances the sequence, pads and 3DES-encrypts the payload with the session key,
     * appends a 4-byte MAC over head plus ciphertext, and sends the frame. It returns the
     * decrypted reply body from `checkResponse`.
     */
    @Override
    public final byte[] transceive(byte[] reqData) throws SocketException, InvalidParameterException
    {
        if (this.logger == null) {
            this.logger = LogFactory.getInstance().getLog();
        }
        if (this.logger != null)
        {
            new StringBuilder(CRCUtil.unscrambleCrcText(4,"")).append(FM_Bytes.toHex(reqData));
        }

        if ((reqData != null) && (reqData.length > 0))
        {
            ControlWord controlWord = new ControlWord();
            controlWord.setDirection(ControlWord.Direction.REQUEST);
            controlWord.setMessageType(ControlWord.MessageType.DATA);

            MessageHead messageHead = new MessageHead();
            messageHead.init();
            byte[] pduField = {
                    (byte)MessageHead.SecurityLevel.ENCRYPTED.getValue(),
                    (byte)MessageHead.CheckType.MAC.getValue()
            };
            messageHead.setPduField(pduField);
            messageHead.setControlWord(controlWord);
            // The sequence is advanced before the head is serialized; the same `nextSeq` is what
            // `checkResponse` expects back.
            updateSendSeq();
            messageHead.setSequence(this.nextSeq);
            messageHead.setSessionId(this.sessionId);
            byte[] headData = messageHead.toBytes();

            // Pads the payload to a multiple of 8 bytes for 3DES; the reply's padding is checked
            // and removed by `hasPadding` and `trimPadding`.
            reqData = FM_Bytes.padBlock(reqData);

            byte[] key = this.sessionKey;
            byte[] encryptedData = DES.encrypt3Des(key, reqData);

            byte[] reqBytes = FM_Bytes.append2(headData, encryptedData);
            byte[] iv = new byte[8];
            // The MAC uses session key bytes 4 to 11 and a zero IV, the same inputs
            // `checkResponse` uses to verify replies.
            key = Arrays.copyOfRange(this.sessionKey, 4, 12);

            byte[] m = MAC.computeMac(key, iv, reqBytes);
            m = Arrays.copyOf(m, 4);
            reqBytes = FM_Bytes.append2(reqBytes, m);

            this.lastReqControlByte = reqBytes;
            setResetFlag(true);

            byte[] respBytes = null;
            try
            {
                byte[] reqHead = this.dataLengthHandle.encodeLength(reqBytes.length);

                respBytes = sendRequest(reqHead, reqBytes);

            }
            catch (Exception e)
            {
                if (this.logger != null)
                    this.logger.error(this.logTag, Util4Java.xorTransform("",6,64));
                this.socketOpen = false;
                throw new SocketException(Util4Java.stackTraceToString(e));
            }
            finally {
                // Runs even when sending fails, so the idle clock restarts and the reset flag is
                // always cleared.
                this.lastSendTime = System.currentTimeMillis();
                setResetFlag(false);
            }

            // `checkResponse` runs outside the `try` block, so its `CommunicationException`s reach
            // the caller unchanged and do not clear `socketOpen`.
            return checkResponse(respBytes);
        }

        if (this.logger != null)
            this.logger.error(this.logTag, CRCUtil.unscrambleCrcText(5,""));
        throw new InvalidParameterException(FM_Utils.unscrambleUtilsText(5,17,""));
    }

    /**
     * Marks the session closed locally first, so it stays closed even if sending fails. It then
     * sends a CLOSE_SESSION request: PLAIN, with a 4-byte MAC over head plus the
     * `CloseSessionRequest` body. It checks the reply's length, direction, response code (only 0
     * is accepted here) and command type. The socket stays open; `isOpen` is what releases it.
     */
    @Override
    public final boolean close()
    {
        try {
            if (this.logger == null) {
                this.logger = LogFactory.getInstance().getLog();
            }
            if (this.logger != null) FM_CN.unscrambleCnText("",6);

            this.lastReqControlByte = null;

            this.sessionOpen = false;

            ControlWord reqCtrl = new ControlWord();
            reqCtrl.setDirection(ControlWord.Direction.REQUEST);
            reqCtrl.setMessageType(ControlWord.MessageType.SESSION);
            reqCtrl.setCommandType(ControlWord.CommandType.CLOSE_SESSION);

            // The sequence advances for this request, but the reply does not pass through
            // `checkResponse`, so `lastSeq` is not updated and the reply's sequence and MAC are
            // not checked.
            updateSendSeq();

            MessageHead reqHead = new MessageHead();
            reqHead.init();
            reqHead.setSessionId(this.sessionId);
            reqHead.setSequence(this.nextSeq);
            byte[] pduField = {
                    (byte)MessageHead.SecurityLevel.PLAIN.getValue(),
                    (byte)MessageHead.CheckType.MAC.getValue()
            };
            reqHead.setPduField(pduField);
            reqHead.setControlWord(reqCtrl);
            byte[] reqHeadBytes = reqHead.toBytes();

            CloseSessionRequest closeReq = new CloseSessionRequest();
            byte[] pduData = closeReq.getData();

            byte[] m = FM_Bytes.append2(reqHeadBytes, pduData);

            // The MAC key and IV are the same as for data requests: session key bytes 4 to 11 and
            // 8 zero bytes, truncated to 4 bytes.
            byte[] mac = MAC.computeMac(Arrays.copyOfRange(this.sessionKey, 4, 12), new byte[8], m);
            mac = Arrays.copyOf(mac, 4);
            m = FM_Bytes.append2(m, mac);

            if (this.logger != null) new StringBuilder(FM_Exception.FM_Exception(4,36,"")).append(FM_Bytes.toHex(m));
            byte[] respBytes = null;
            try
            {

                byte[] reqHeadByteArray = this.dataLengthHandle.encodeLength(m.length);
                respBytes = sendRequest(reqHeadByteArray, m);
            }
            catch (IOException e)
            {
                // A send or receive failure marks the socket closed, just as in `select` and
                // `transceive`.
                this.socketOpen = false;
                throw new SocketException(Util4Java.stackTraceToString(e));
            }
            catch (Exception e)
            {
                this.socketOpen = false;
                throw new SocketException(Util4Java.stackTraceToString(e));
            }

            if (respBytes == null)
            {
                if (this.logger != null) this.logger.warn(this.logTag, FM_Bytes.unscrambleBytesText("",4,77));
                throw new CommunicationException(FM_CN.unscrambleCnText("",5));
            }

            if (this.logger != null) new StringBuilder(Util4Java.xorTransform("",2,65)).append(FM_Bytes.toHex(respBytes));
            if (respBytes.length < 12)
            {
                if (this.logger != null) this.logger.warn(this.logTag, FM_Exception.FM_Exception(6,64,""));
                CommunicationException commex = new CommunicationException(FM_Int.unscrambleIntText(3,""));
                commex.setExceptionType(CommunicationException.CommunicationExceptionType.HEAD_LENGTH_ERROR);
                commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                throw commex;
            }

            // The request's `MessageHead` object is reused to parse the reply head, so its fields
            // now describe the reply.
            reqHead.parse(Arrays.copyOf(respBytes, 12));
            ControlWord respCtrl = reqHead.getControlWord();
            if (respCtrl.getDirection() != ControlWord.Direction.RESPONSE)
            {
                CommunicationException commex = new CommunicationException(FM_Bytes.unscrambleBytesText("",5,84));
                commex.setExceptionType(CommunicationException.CommunicationExceptionType.DIRECTION_ERROR);
                commex.setDirection(CommunicationException.CommandDirection.RESPONSE);

                throw commex;
            }

            if (respCtrl.getResponseCode() != 0)
            {
                CommunicationException.CommunicationExceptionType exType = CommunicationException.CommunicationExceptionType.fromCode(respCtrl.getResponseCode());
                CommunicationException commex = new CommunicationException(new StringBuilder(BCCUtil.unscrambleBccText("",4,96)).append(exType.getDescription()).toString());

                commex.setExceptionType(exType);

                commex.setDirection(CommunicationException.CommandDirection.RESPONSE);
                throw commex;
            }
            // A success code is not enough; the reply must also be a CLOSE_SESSION response.
            if (respCtrl.getCommandType() != ControlWord.CommandType.CLOSE_SESSION)
            {
                throw new CommunicationException(FM_Long.unscrambleLongText("",5));
            }

            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Whether the socket to the platform is open. */
    @Override
    public final boolean isReady()
    {
        return this.socketOpen;
    }

    /**
     * Expires the session lazily when queried. If the session is open and at least 540000 ms have
     * passed since `lastSendTime`, `sessionOpen` is set false and stays false until the next
     * successful `select`. For example, a last send at time t makes a check at t+540000 return
     * false.
     */
    @Override
    public final boolean isConnected()
    {
        if (this.sessionOpen)
        {
            long now = System.currentTimeMillis();
            if (now - this.lastSendTime >= 540000L)
            {
                if (this.logger != null)
                {
                    String tag = getClass().getName(); String msg = FM_Bytes.unscrambleBytesText("",4,8);
                }
                this.sessionOpen = false;
            }
        }

        return this.sessionOpen;
    }

    /**
     * Applies the same 540000 ms idle limit to the socket flag only; the socket itself is left
     * open. `open` calls this first, so an expired flag leads it to tear down and reconnect.
     */
    public final boolean isSocketOpen()
    {
        if (this.socketOpen)
        {
            long now = System.currentTimeMillis();
            if (now - this.lastSendTime >= 540000L)
            {
                if (this.logger != null)
                {
                    String tag = getClass().getName(); String msg = FM_Utils.unscrambleUtilsText(5,108,"");
                }
                this.socketOpen = false;
            }
        }

        return this.socketOpen;
    }

    // Rethrows checked exceptions from methods whose interface signatures declare none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to `T` is erased at run time, so `thrown` propagates as its own type. Callers
        // write `throw sneakyThrow(t)` only to satisfy flow analysis, since this method never
        // returns.
        throw (T) thrown;
    }
}
