/*
 * Holds up to six ints taken from an array by position; any position the array lacks stays 0.
 */
package com.fenvetix.platform.device.entity;

public class SittingRemindOption
{
    private int first;
    private int second;
    private int third;
    private int fourth;
    private int fifth;
    private int sixth;

    public SittingRemindOption()
    {

    }

    /**
     * Returns 0 for an index past the end of the array instead of throwing.
     */
    private static int valueAt(int index, int[] values)
    {
        if ((values != null) && (index <= -1 + values.length))
            return values[index];
        return 0;
    }

    /**
     * For example, {5, 10} sets first to 5 and second to 10 and leaves third through sixth at 0; a
     * null array leaves all six at 0.
     */
    public SittingRemindOption(int[] values) {
        if (values != null) {
            this.first = valueAt(0, values);
            this.second = valueAt(1, values);
            this.third = valueAt(2, values);
            this.fourth = valueAt(3, values);
            this.fifth = valueAt(4, values);
            this.sixth = valueAt(5, values);
        }
    }

    public final int getFirst() {
        return this.first;
    }

    public final int getSecond() {
        return this.second;
    }

    public final int getFourth() {
        return this.fourth;
    }


    public final int getFifth() {
        return this.fifth;
    }

    public final int getThird() {
        return this.third;
    }

    public final int getSixth() {
        return this.sixth;
    }
}
