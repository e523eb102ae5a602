/*
 * Turns a Frame into a FrameBuilder whose header, sequence number, length, checksum and trailer
 * depend on the frame's type. All state is static, so every caller in the process shares one
 * sequence counter. initialize stores the session, sequence, last sequence and version and refills
 * padding. Each successful packFrame then stamps the current sequence into the frame and moves it
 * forward by 8 for the next call.
 */
package com.landicorp.protocol;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FrameSender {
    private static int sessionId = 0;

    private static int sequence = 0;

    private static int lastSequence = 0;
    private static byte version = 0;
    /**
     * initialize fills this with ten bytes of value 5 and clears it first, so calling initialize
     * again still leaves exactly ten.
     */
    private static final List padding = new ArrayList();
    private static Queue outgoingQueue = new LinkedList();
    private static boolean enabled = true;
    private static int retryCount = 0;

    /**
     * Initializes the pack sender
     * @param session the session identifier to set
     * @param sequence The starting sequence number to use for outgoing frames
     * @param lastSequence the last sequence number
     * @param version Pack current Version
     */
    public static void initialize(int session, short sequence, short lastSequence, byte version) {
        setSessionId(session);
        setSequence(sequence);
        setLastSequence(lastSequence);
        setFrameType(version);

        padding.clear();
        for (int i = 0; i < 10; i++)
            padding.add(Byte.valueOf((byte) 5));
    }

    /**
     * @param Version the version to set
     */
    public static void setFrameType(byte Version)
    {
        version = Version;
    }
    /**
     * @param session the session id to set
     */
    public static void setSessionId(int session) {
        sessionId = session;
    }

    public static int getSequence() {
        return sequence;
    }
    /**
     * @param sequence_ the sequence id to set
     */
    public static void setSequence(short sequence_) {
        // The mask keeps sequence within 0 to 65535, so a short of -1 is stored as 65535.
        sequence = (0xffff &  sequence_);
    }
    /**
     * @param lastSeq the last sequence id to set
     */
    private static void setLastSequence(short lastSeq) {
        lastSequence = (0xffff & lastSeq);
    }

    /**
     * @param frame the frame to pack
     * @return the packed frame, or null for an unknown frame type
     */
    public static FrameBuilder packFrame(Frame frame){
        // Accepts the types 'D', 'S', 'C', 'A', 'N' and 'P'. Only 'D' and 'P' count their data
        // into dataLen. For the other accepted types dataLen stays 0, so any data they carry is
        // left out of the checksum but still goes into the payload and size.
        byte commFrameType = frame.getType();
        short dataLen = 0;
        byte checksum = 0;
        DownloadLog.debug("FRAMEUTIL", "PackBluetoothFrame--commFrameType=" + commFrameType);
        if (commFrameType == 'D'){
            if(frame.getData() != null ){
                dataLen = (short)frame.getData().size();

            }
            DownloadLog.debug("FRAMEUTIL", "PackFrame DATA Length=" + dataLen);
        }
        else if (commFrameType == 'S'){
            DownloadLog.debug("FRAMEUTIL", "PackFrame ShutDown");
        }
        else if (commFrameType == 'C'){
            DownloadLog.debug("FRAMEUTIL", "PackFrame Cancel");
        }
        else if (commFrameType == 'A'){
            DownloadLog.debug("FRAMEUTIL", "PackFrame Command");
        }
        else if (commFrameType == 'N'){
            DownloadLog.debug("FRAMEUTIL", "PackFrame NAK");
        }
        else
        {
            // Any type not listed above returns null before the sequence is read or advanced.
            if (commFrameType == 'P' ){
                if(frame.getData() != null)
                    dataLen = (short)frame.getData().size();

                DownloadLog.debug("FRAMEUTIL", "PackFrame Paramater Lenght=" + dataLen);
            }
            else
                return null;
        }
        // The checksum is the XOR of the type, both sequence bytes, both length bytes and each
        // data byte. For example, 'D' (0x44) with sequence 1 and one data byte 0x10 gives
        // 0x44^0x00^0x01^0x00^0x01^0x10 = 0x54.
        checksum = (byte)(checksum ^ commFrameType);
        checksum = (byte)(checksum ^ ((getSequence() >> 8) & 0xFF));
        checksum = (byte)(checksum ^ (getSequence() & 0xFF));
        checksum = (byte)(checksum ^ ((dataLen >> 8) & 0xFF));
        checksum = (byte)(checksum ^ (dataLen & 0xFF));
        // When data is null, dataLen is 0, so this loop never calls get on a null list.
        for (int j = 0; j < dataLen; j++)
            checksum = (byte)(checksum ^ ((Byte)frame.getData().get(j)).byteValue());

        FrameBuilder frameBuilder = new FrameBuilder();

        frameBuilder.setHeader((byte) 2);    // STX
        frameBuilder.setType(commFrameType);

        frameBuilder.setNumber(getSequence());
        // size comes from the data list itself, not from dataLen, so 'S' or 'C' frames that carry
        // data still report its length.
        if(frame.getData() != null)
            frameBuilder.setSize((short) frame.getData().size());
        else
            frameBuilder.setSize((short)0);

        frameBuilder.setPayload(frame.getData());

        frameBuilder.setChecksum(checksum);
        frameBuilder.setTrailer((byte) 3);    // ETX
        frameBuilder.setExtra(null);

        // The next sequence is this one plus 8, cut to a short. For example, 0x0010 becomes
        // 0x0018, and 0xFFF8 wraps to 0 and is stored as 0.
        short sendFrameNumber_this = (short) getSequence();
        DownloadLog.debug("FRAMEUTIL", "sendFrameNumber_this="+(sendFrameNumber_this & 0xffff));
        short sendFrameNumber_next = (short)(sendFrameNumber_this+8);
        DownloadLog.debug("FRAMEUTIL", "sendFrameNumber_next="+(sendFrameNumber_next & 0xffff));
        if( sendFrameNumber_next == 0)
        {
            setSequence((short)0);
        }
        else
        {
            setSequence(sendFrameNumber_next);
        }

        return frameBuilder;
    }
}
