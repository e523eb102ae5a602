/*
 * EMV steps compared by integer code, with fixed step instances and lists that set the order in
 * which the controller walks them. nextStep returns the list element that follows the one with
 * this step's code, or null.
 */
package com.newland.me.module.emv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * emv当前执行的步骤
 *
 */
public class EmvStep {
	static EmvStep STEP_START = new EmvStep(0);
	static EmvStep STEP_SELECT = new EmvStep(1);
	static EmvStep STEP_INIT = new EmvStep(2);
	static EmvStep STEP_READ = new EmvStep(3);
	static EmvStep STEP_AUTH = new EmvStep(4);
	static EmvStep STEP_ISSUE = new EmvStep(5);
	static EmvStep STEP_CONFIRM = new EmvStep(6);
	static EmvStep STEP_END = new EmvStep(7);
	static EmvStep STEP_ONLINE = new EmvStep(8);
	private int code;

	EmvStep(int stepCode) {
		this.code = stepCode;
	}

	/**
	 * 默认emv流程
	 */
	public static List defaultStepList() {
		List list = new ArrayList();
		list.add(STEP_START);
		list.add(STEP_AUTH);
		return list;
	}

	public static List selectStepList() {
		List list = new ArrayList();
		list.add(STEP_START);
		list.add(STEP_INIT);
		return list;
	}

	/**
	 * 带联机步骤的emv流程
	 */
	public static List onlineStepList() {
		List list = new ArrayList();
		list.add(STEP_START);
		list.add(STEP_ONLINE);
		return list;
	}

	public EmvStep nextStep(List stepList) {
		int i = 0;
		for (Iterator iter = stepList.iterator(); iter.hasNext();) {
			EmvStep element = (EmvStep) iter.next();
			i++;
			if (element.code == this.code)
				break;
		}
		// In [START, AUTH], START stops the loop at i = 1 and returns AUTH. AUTH gives i = 2,
		// equal to the size, so the result is null. A step missing from the list also leaves i
		// equal to the size and gets null.
		if (i >= stepList.size()){
			return null;
		}else{
			return (EmvStep) stepList.get(i);
		}
	}

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and the hash use only code, so a new EmvStep(4) equals STEP_AUTH as a map key.
        return obj == this || (obj instanceof EmvStep && ((EmvStep) obj).code == this.code);
    }
}
