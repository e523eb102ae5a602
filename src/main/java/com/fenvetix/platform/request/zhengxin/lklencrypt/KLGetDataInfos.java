package com.fenvetix.platform.request.zhengxin.lklencrypt;

import koalacredit.com.creditjni.CreditNative;

/**
 * 获取解密所需要的数据
 */
public class KLGetDataInfos {
    
    /** 商户公钥 */
    public static final String publicKey = CreditNative.getPublicKey();
}
