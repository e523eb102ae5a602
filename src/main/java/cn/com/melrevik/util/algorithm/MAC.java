/*
 * Computes a chained MAC over 8-byte blocks. The data is padded with 0x80 and then zeros, the
 * first block is XORed with the initial vector, and each running value is encrypted with
 * DES.encryptEcb and XORed with the next block. A final encryption gives the result.
 */
package cn.com.melrevik.util.algorithm;

import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

/**
 * MAC算法实现
 */
public class MAC {
    private static FMLog logger;

    static {
        try {
            logger = LogFactory
                    .getInstance()
                    .getLog();
        } catch (MacInitException ex) {
        }
    }

    public static byte[] computeMac(byte[] key, byte[] init_vect, byte[] data) {
        byte[] re;
        byte[] pad = new byte[8];
        pad[0] = (byte) 0x80;
        if (data == null) {
            logger.error(MAC.class.getName(), CRCUtil.unscrambleCrcText(4,
                     ""));
            return null;
        }
        int offset = 8;
        if (data.length % 8 != 0) {
            // 13 bytes give offset 3, so 80 00 00 is appended to reach 16 bytes; a length already
            // a multiple of 8 gets a whole extra block 80 00 00 00 00 00 00 00.
            offset = 8 - data.length % 8;
        }
        byte[] tmp = FM_Bytes.append2(data, FM_Bytes.copyPrefix(pad, offset));
        int block_num = tmp.length / 8;
        byte[][] block = new byte[block_num][8];
        for (int i = 0; i < block_num; ++i) {
            for (int j = 0; j < 8; ++j) {
                // (i << 3) is i * 8, the start of block i in the padded array.
                block[i][j] = tmp[(i << 3) + j];
            }
        }
        byte[] vect = FM_Bytes.xorBytes(init_vect, block[0]);
        for (int i = 1; i < block_num; ++i) {
            // With two blocks b0 and b1 the result is E(E(iv ^ b0) ^ b1); with one block the loop
            // is skipped and the result is E(iv ^ b0).
            tmp = DES.encryptEcb(key, vect);
            vect = FM_Bytes.xorBytes(tmp, block[i]);
        }
        re = DES.encryptEcb(key, vect);

        return re;
    }

}
