// Stand-in for the Newland device SDK (no registry serves it): the card package data the device keeps, as TLV.
package com.newland.mtype.module.common.cardpackageinfo;

import com.newland.mtype.module.common.healthmanage.AbstractTlvPackage;

public class CardPackageInfo extends AbstractTlvPackage {
}
