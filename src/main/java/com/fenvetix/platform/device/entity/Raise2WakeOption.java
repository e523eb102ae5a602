/*
 * Holds up to three ints taken from an array by position; any position the array lacks stays 0.
 */
package com.fenvetix.platform.device.entity;

public class Raise2WakeOption
{
    private int first;
    private int second;
    private int third;

    public Raise2WakeOption()
    {

    }

    /**
     * Returns 0 once the index passes the end; for a two-element array, index 2 gives 0.
     */
    private static int valueAt(int index, int[] values)
    {
        if ((values != null) && (index <= -1 + values.length))
            return values[index];
        return 0;
    }

    public Raise2WakeOption(int[] values) {
        if (values != null) {
            this.first = valueAt(0, values);
            this.second = valueAt(1, values);
            this.third = valueAt(2, values);
        }
    }

    public final int getFirst() {
        return this.first;
    }

    public final int getSecond() {
        return this.second;
    }

    public final int getThird() {
        return this.third;
    }
}
