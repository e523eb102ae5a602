// Stand-in for the Newland device SDK (no registry serves it): the wearer's height, weight and sex as the device keeps them.
package com.newland.mtype.module.common.tlvmsgmanage;

public class PersonalParams {
	private int height;
	private int weight;
	private int sex = -1;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
