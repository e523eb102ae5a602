/*
 * Reads personal health parameters, either all of them or by a set of integer keys, and writes
 * them as a HealthParam or as raw bytes.
 */
package com.newland.mtype.module.common.healthmanage;

import java.util.Set;

public interface HealthManage {

	public HealthParam getAllPersonalHealthParam();

	public HealthParam getPersonalHealthParam(Set<Integer> params);

	public boolean setPersonalHealthParam(HealthParam healthParam);

	boolean setPersonalHealthParam(byte[] healthParamData);

}
