package com.landicorp.robert.comm.link;

/**
 * Packs data into link frames.
 */
public interface IToolPack {
    int PackData(byte type, byte[] data);

    CommPackage GetPackByIndex(int index);
}
