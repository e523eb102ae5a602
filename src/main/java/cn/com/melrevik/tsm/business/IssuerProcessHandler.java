package cn.com.melrevik.tsm.business;

/**
 * 发卡处理接口
 */
public abstract interface IssuerProcessHandler {

}
