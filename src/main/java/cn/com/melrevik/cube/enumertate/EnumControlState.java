package cn.com.melrevik.cube.enumertate;

public enum EnumControlState
{
	/**
	 * Uninitialized module state.
	 */
	DeviceInitial(1),
	/**
	 * On the module state.
	 */
	DevicePowerOn(2),
	/**
	 * The off mode state.
	 */
	DevicePowerOff(3);

	/**
	 * The value is stored per constant but nothing in this enum reads it back.
	 */
	private int value;

	private EnumControlState(int val) {
		value = val;
	}
}
