/*
 * Computes a 16-bit CRC with polynomial 0x1021, start value 0xFFFF, high bit first and no final
 * XOR.
 */
package com.landicorp.bluetooth.comm;

public class Crc16 { 
    
    // 多项式: 0x1021
    private int polynomial=0x1021;
  
    // 输入参数:data 
    // 返回值:data经过CRC-16运算后的值 (初始值 0xFFFF, 高位在前)
   public short calculate(byte[] data) 
    { 
        short r = -1;
        for (int i = 0; i < data.length; i++)
        {
            r ^= data[i] << 8;
            for (int bit = 0; bit < 8; bit++)  //字节数据的8次位移运算 
            { 
                if ((0x8000 & r) != 0)      //最高位为1则左移后异或多项式，否则左移
                    r = (short) (r << 1 ^ polynomial);
                else 
                    r <<= 1;
            } 
        } 
        // The result is a signed short, so mask it with 0xFFFF to get the unsigned value. An empty
        // array gives -1, which is 0xFFFF.
        return r;
    }    
}
