package com.newland.mtype.module.common.cardpackageinfo;

import java.util.Set;

/**
 * <ul>
 * <li>功能：卡包信息控制器</li>
 * </ul>
 */


public interface CardPackageInfoManage {

    /**
     * 设置卡包信息
     */
    void setCardPackageInfo(CardPackageInfo cardPackageInfo);

    /**
     * 查询获取卡包信息
     */
    CardPackageInfo getCardPackageInfo(Set<Integer> tags);


}
