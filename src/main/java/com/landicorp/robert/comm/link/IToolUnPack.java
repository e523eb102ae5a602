package com.landicorp.robert.comm.link;

/**
 * Takes received link frames and gives back their data.
 */
public interface IToolUnPack {
    /** 0 when taken, -10 for a repeat of the last frame, -1 for a broken frame. */
    int AddPack(CommPackage pack);

    byte[] UnPackData();
}
