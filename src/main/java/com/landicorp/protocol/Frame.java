package com.landicorp.protocol;

import java.util.List;

public class Frame {
    /**
     * Pack Version
     */
    private byte type;

    /**
     * Data
     */
    private List data;

    /**
     * The Length of FRAME.
     */
    private int length;

    /**
     * The data list is kept by reference, not copied.
     */
    public Frame(byte version, List data)
    {
        type = version;

        // command ('A') and NAK ('N') frames carry no data
        if (type == 65 ||
                type == 78)
        {
            this.data = null;
        }
        else
        {
            this.data = data;
        }
    }

    public Frame()
    {
        // The default frame is a command frame with no data.
        type = 65;
        data = null;
    }

    public byte getType()
    {
        return type;
    }
    public List getData()
    {
        return data;
    }

    public int getLength() { return length;}

    public void setLength(int length) { this.length = length;}
}
