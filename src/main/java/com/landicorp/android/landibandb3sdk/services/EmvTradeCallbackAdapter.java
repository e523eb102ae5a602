/*
 * Exposes the static EmvTradeApi through the FrameCodec interface. Each interface method forwards
 * to one EmvTradeApi call and returns its int result unchanged. The method names do not follow the
 * API names: getLength runs emvInit, getVersion clears the AIDs, getCount clears the public keys,
 * getType stops the trade, writeBlock starts a trade and writeInt continues it.
 */
package com.landicorp.android.landibandb3sdk.services;

import com.landicorp.band.EmvTradeApi;

import java.io.ByteArrayOutputStream;

public class EmvTradeCallbackAdapter implements FrameCodec {
    final BandDeviceService owner;
    public EmvTradeCallbackAdapter(BandDeviceService owner){
        this.owner = owner;
    }

    @Override
    public int writeValue(int i, ByteArrayOutputStream byteArrayOutputStream) {
        int ret =  EmvTradeApi.emvGetKernelVersion(i,byteArrayOutputStream);
        return ret;
    }

    @Override
    public int getLength() {
        return EmvTradeApi.emvInit();
    }

    @Override
    public int writeAll(ByteArrayOutputStream byteArrayOutputStream) {
        return EmvTradeApi.emvGetTradeLog(byteArrayOutputStream);
    }

    @Override
    public int encodeBytes(byte[] aid) {
        // Same as encodeBytesAt called with index 0.
        return EmvTradeApi.emvAddAidItem(aid,0);
    }

    @Override
    public int getVersion() {
        return EmvTradeApi.emvClearAids();
    }

    @Override
    public int decodeBytes(byte[] puk) {
        return EmvTradeApi.emvAddPuk(puk);
    }

    @Override
    public int getCount() {
        int ret = EmvTradeApi.emvClearPuks();
        return ret;
    }

    @Override
    public int encodeBytesAt(byte[] aid, int index) {
        return EmvTradeApi.emvAddAidItem(aid,index);
    }

    @Override
    public int writeBlock(int i, int index, byte[] even, int count, ByteArrayOutputStream byteArrayOutputStream) {
        // Trade output goes into the caller's stream, and the returned int comes straight from
        // emvStartTrade.
        return EmvTradeApi.emvStartTrade(i, index, even,count, byteArrayOutputStream);
    }

    @Override
    public int writeInt(int existBlock, ByteArrayOutputStream byteArrayOutputStream) {
        return EmvTradeApi.emvContinueTrade(existBlock,byteArrayOutputStream);
    }

    @Override
    public int writeBytes(byte[] bytes, ByteArrayOutputStream byteArrayOutputStream) {
        return EmvTradeApi.emvSecondIssuance(bytes,byteArrayOutputStream);
    }

    @Override
    public int getType() {
        return EmvTradeApi.emvStop();
    }

    @Override
    public int readBytes(byte[] bytes, ByteArrayOutputStream byteArrayOutputStream) {
        int ret = EmvTradeApi.emvGetDolData(bytes,byteArrayOutputStream);
        return ret;
    }
}
