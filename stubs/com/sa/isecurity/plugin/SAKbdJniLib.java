// Stand-in for the secure keyboard SDK's native library (no registry serves it): called members
// only. It keeps, for each keyboard name, the keys typed on it, so that the field (SAEditText) and
// the keyboard screen (SAKbdActivity), each with its own SAKbdJniLib of that name, share them. Its
// key grid fills the keyboard's touch area: digits 1-9, delete, 0, done; the letters-and-digits
// keyboard has four rows of ten (digits, q-p, a-l with delete, z-m . @ done). It draws no keys (its
// OpenGL calls draw nothing) and applies none of the drawing options (f, h, i, j, k, o); what it
// keeps is plain text in memory, not the SDK's protected input.
package com.sa.isecurity.plugin;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public class SAKbdJniLib {
	public static final int JNI_DISP_CMD_FORE = 0;
	public static final int JNI_DISP_CMD_BACK = 1;
	public static final int JNI_DISP_CMD_REFRESH = 2;

	static final char DELETE = '\b';
	static final char DONE = '\n';
	private static final String[] DIGIT_ROWS = {"123", "456", "789", "\b0\n"};
	private static final String[] FULL_ROWS = {"1234567890", "qwertyuiop", "asdfghjkl\b", "zxcvbnm.@\n"};

	/** A keyboard and what was typed on it. */
	private static final class Keyboard {
		final int handle;
		final StringBuilder keys = new StringBuilder();
		short type;
		short maxLength = 20;
		int width;
		int height;

		Keyboard(int handle) {
			this.handle = handle;
		}
	}

	private static final Map<String, Keyboard> keyboards = new HashMap<String, Keyboard>();
	private static int lastHandle;

	/** the keyboard's handle */
	public final int a;
	/** the keyboard's name */
	public final String b;
	private Keyboard keyboard;

	public SAKbdJniLib(String name) {
		b = name;
		synchronized (keyboards) {
			keyboard = keyboards.get(name);
			if (keyboard == null) {
				keyboard = new Keyboard(++lastHandle);
				keyboards.put(name, keyboard);
			}
		}
		a = keyboard.handle;
	}

	/** keyboard type: 0 letters and digits, other digits only */
	public void c(short type) {
		keyboard.type = type;
	}

	/** most characters taken */
	public void d(short maxLength) {
		keyboard.maxLength = maxLength;
	}

	public void e(short option) {
	}

	public void c(boolean option) {
	}

	public void b(boolean option) {
	}

	public void a(boolean option) {
	}

	public void b(int option) {
	}

	public void a(int option) {
	}

	/** frees the keyboard and what was typed on it */
	public void a() {
		synchronized (keyboards) {
			keyboards.remove(b);
		}
		keyboard.keys.setLength(0);
	}

	public int h() {
		return a;
	}

	/** how many keys were typed */
	public short e() {
		return (short) keyboard.keys.length();
	}

	/** what was typed */
	public String f() {
		return keyboard.keys.toString();
	}

	/** clears what was typed */
	public void g() {
		keyboard.keys.setLength(0);
	}

	/** sets what was typed, if it fits the keyboard */
	public boolean b(String value) {
		if (value == null || value.length() > keyboard.maxLength) {
			return false;
		}
		keyboard.keys.setLength(0);
		keyboard.keys.append(value);
		return true;
	}

	/** whether what was typed is the value */
	public boolean a(String value) {
		return keyboard.keys.toString().equals(value);
	}

	/** the touch area's size */
	public void a(int width, int height) {
		keyboard.width = width;
		keyboard.height = height;
	}

	/**
	 * A touch on the keyboard: -1 when it types nothing, 1 when done is lifted, 0 when a key typed
	 * or deleted a character.
	 */
	public int a(int action, float x, float y) {
		if (action != MotionEvent.ACTION_UP) {
			return -1;
		}
		if (keyboard.width == 0) {
			// until the surface gives its size: the screen's width and the keyboard's share of its
			// height, as SAKbdActivity sizes the touch area
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			boolean portrait = dm.widthPixels < dm.heightPixels;
			a(dm.widthPixels, portrait ? (dm.heightPixels / 10) * 4 : (dm.heightPixels / 8) * 4);
		}
		String[] rows = keyboard.type == 0 ? FULL_ROWS : DIGIT_ROWS;
		int row = (int) (y * rows.length / keyboard.height);
		if (x < 0 || row < 0 || row >= rows.length || x >= keyboard.width) {
			return -1;
		}
		char key = rows[row].charAt((int) (x * rows[row].length() / keyboard.width));
		if (key == DONE) {
			return 1;
		}
		if (key == DELETE) {
			if (keyboard.keys.length() == 0) {
				return -1;
			}
			keyboard.keys.setLength(keyboard.keys.length() - 1);
		} else if (keyboard.keys.length() < keyboard.maxLength) {
			keyboard.keys.append(key);
		} else {
			return -1;
		}
		return 0;
	}

	/** shuffles the digits where the SDK draws them in random order; the stand-in draws none */
	public void i() {
	}

	public void j() {
	}

	public void k() {
	}

	public void n(int command) {
	}
}
