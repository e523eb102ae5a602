package com.landicorp.robert.comm.link;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs data into link frames numbered from the context's number, and unpacks received frames,
 * telling repeats of the last taken frame apart.
 */
public class PackageTool implements IToolPack, IToolUnPack, IToolPackContext {
    private final List<CommPackage> packs = new ArrayList<>();
    private int packSize = 32767;
    private short packNum;
    private byte[] unpacked;

    @Override
    public void ResetContext() {
        packs.clear();
        unpacked = null;
    }

    @Override
    public void SetPackSize(int size) {
        packSize = size;
    }

    @Override
    public void SetPackNum(short number) {
        packNum = number;
    }

    @Override
    public short GetPackNum() {
        return packNum;
    }

    @Override
    public int PackData(byte type, byte[] data) {
        if (data != null && data.length > packSize) return -1;
        packs.clear();
        packs.add(CommPackage.build(type, packNum, data));
        return 0;
    }

    @Override
    public CommPackage GetPackByIndex(int index) {
        return packs.get(index);
    }

    @Override
    public int AddPack(CommPackage pack) {
        if (!pack.isValid()) return -1;
        if (pack.getFrameNumber() == packNum) return -10;
        packNum = pack.getFrameNumber();
        unpacked = pack.getFrameData();
        return 0;
    }

    @Override
    public byte[] UnPackData() {
        return unpacked;
    }
}
