/*
 * Implements the FrameCodec interface that the EMV operators call, turning each method into one
 * device command sent through the proxy. Every method follows the same pattern: build the command,
 * copy in its arguments, call sendCommand, append any returned byte payload to the caller's stream
 * and return the command's result code. The command each method sends is set by the code, not by
 * the method name; for example getVersion sends ClearAidCommand and getType sends
 * StopTradeCommand. Nothing is cached between calls, so each call is a fresh round trip to the
 * service.
 */
package com.landicorp.android.landibandb3sdk;

import com.landicorp.android.landibandb3sdk.services.FrameCodec;
import com.landicorp.android.landibandb3sdk.services.command.AddEmvAid;
import com.landicorp.android.landibandb3sdk.services.command.AddEmvAidItem;
import com.landicorp.android.landibandb3sdk.services.command.AddEmvPuk;
import com.landicorp.android.landibandb3sdk.services.command.ClearAidCommand;
import com.landicorp.android.landibandb3sdk.services.command.ClearPukCommand;
import com.landicorp.android.landibandb3sdk.services.command.ContinueTradeCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetDolDataCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetKernelStatusCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetKernelVersionCommand;
import com.landicorp.android.landibandb3sdk.services.command.GetTradeLogCommand;
import com.landicorp.android.landibandb3sdk.services.command.SecondIssuanceCommand;
import com.landicorp.android.landibandb3sdk.services.command.StartTradeCommand;
import com.landicorp.android.landibandb3sdk.services.command.StopTradeCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds only the proxy; one instance is created in the proxy constructor and handed out by
 * getEMVTradeInterface.
 */
class EMVTradeCallback implements FrameCodec {
    final LDLKLBandControllerProxy proxy;

    EMVTradeCallback(LDLKLBandControllerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public int writeValue(int flag, ByteArrayOutputStream out) {
        GetKernelVersionCommand command = new GetKernelVersionCommand();
        command.setKernelVersionParam(flag);
        this.proxy.sendCommand(command);
        try {
            // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and declares
            // IOException, which this stream does not throw, hence the catch.
            out.write(command.getOutVersion().toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return command.getResultCode();
    }

    @Override
    public int getLength() {
        GetKernelStatusCommand command = new GetKernelStatusCommand();
        this.proxy.sendCommand(command);
        return command.getResultCode();
    }

    @Override
    public int writeAll(ByteArrayOutputStream out) {
        GetTradeLogCommand command = new GetTradeLogCommand();
        this.proxy.sendCommand(command);
        try {
            out.write(command.getCardLogs().toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return command.getResultCode();
    }

    @Override
    public int encodeBytes(byte[] aid) {
        AddEmvAid command = new AddEmvAid();
        command.setAid(aid);
        this.proxy.sendCommand(command);
        return command.getResultCode();
    }

    @Override
    public int getVersion() {
        ClearAidCommand command = new ClearAidCommand();
        this.proxy.sendCommand(command);
        return command.getResultCode();
    }

    @Override
    public int decodeBytes(byte[] puk) {
        AddEmvPuk command = new AddEmvPuk();
        command.setPuk(puk);
        this.proxy.sendCommand(command);
        return command.getResultCode();
    }

    @Override
    public int getCount() {
        ClearPukCommand command = new ClearPukCommand();
        this.proxy.sendCommand(command);
        return command.getResultCode();
    }

    @Override
    public int encodeBytesAt(byte[] aid, int appSelFlag) {
        AddEmvAidItem command = new AddEmvAidItem();
        command.setAid(aid);
        command.setPartSelect(appSelFlag);
        this.proxy.sendCommand(command);
        return command.getResultCode();
    }

    @Override
    public int writeBlock(int tradeType, int amount, byte[] date, int forceOnline, ByteArrayOutputStream out) {
        StartTradeCommand command = new StartTradeCommand();
        command.setTradeType(tradeType);
        command.setAmount(amount);
        command.setDate(date);
        command.setForceOnline(forceOnline);
        this.proxy.sendCommand(command);
        try {
            if (out == null) {
                out = new ByteArrayOutputStream();
            }
            out.write(command.getCandidateAids().toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return command.getResultCode();
    }

    @Override
    public int writeInt(int aidSel, ByteArrayOutputStream out) {
        ContinueTradeCommand command = new ContinueTradeCommand();
        command.setAidIndex(aidSel);
        this.proxy.sendCommand(command);
        try {
            out.write(command.getCandidateAids().toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return command.getResultCode();
    }

    @Override
    public int writeBytes(byte[] retCode, ByteArrayOutputStream out) {
        SecondIssuanceCommand command = new SecondIssuanceCommand();
        command.setIssueData(retCode);
        this.proxy.sendCommand(command);
        try {
            out.write(command.getScriptData().toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return command.getResultCode();
    }

    @Override
    public int getType() {
        StopTradeCommand command = new StopTradeCommand();
        this.proxy.sendCommand(command);
        return command.getResultCode();
    }

    @Override
    public int readBytes(byte[] dolcode, ByteArrayOutputStream out) {
        GetDolDataCommand command = new GetDolDataCommand();
        command.setDolParam(dolcode);
        this.proxy.sendCommand(command);
        try {
            out.write(command.getDolData().toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return command.getResultCode();
    }
}
