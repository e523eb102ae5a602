// Stand-in for the audio card reader SDK (no registry serves it): the communication parameters that
// CubeDriverJni.measureSpeed takes from the native speed test's ten values.
package cn.com.melrevik.cube.util.os;

public class SpeedData {
	private int[] values;

	public void setValues(int[] values) {
		this.values = values.clone();
	}
}
