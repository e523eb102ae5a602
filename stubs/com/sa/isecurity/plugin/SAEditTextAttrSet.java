// Stand-in for the secure keyboard SDK (no registry serves it): the settings SAEditText.setup gives
// a secure field and its keyboard (SAKbdJniLib). Called members only.
package com.sa.isecurity.plugin;

public class SAEditTextAttrSet {
	/** the keyboard's name, which the field and the keyboard screen share */
	public String a;
	/** colour of the mask characters */
	public int b = 0xff000000;
	/** keyboard type: 0 letters and digits, any other value digits only */
	public short c;
	/** most characters taken */
	public short d = 20;
	/** keyboard look, 0 a flat PC-style keyboard */
	public short e;
	/** f, h, i, j, k and o: drawing options of the SDK's keyboard, which the stand-in draws none of */
	public short f;
	/** mask character shown for each key typed */
	public char g = '*';
	public boolean h;
	public boolean i;
	public boolean j;
	public int k;
	/** vibrates on each key */
	public boolean l;
	/** clears what was typed when the field's touch opens the keyboard */
	public boolean n = true;
	public long o;
}
