// Stand-in for the Newland device SDK (no registry serves it): which way a declared field travels: to the device, from it, or both.
package com.newland.mtype.module.common.manage;

public enum FieldType {
	BOTH, REQUEST, RESPONSE
}
