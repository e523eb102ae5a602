package com.landicorp.robert.comm.link;

/**
 * The frame numbering and size limit of a packer or unpacker.
 */
public interface IToolPackContext {
    void ResetContext();

    void SetPackSize(int size);

    void SetPackNum(short number);

    short GetPackNum();
}
