package com.fenvetix.platform.device.entity;

/**
 * Six settings taken by position 0 to 5 from an int array; any missing position reads as 0.
 */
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
     * Returns 0 for a null array or an index past the end, so short arrays do not throw.
     */
    private static int valueAt(int paramInt, int[] paramArrayOfInt)
    {
        if ((paramArrayOfInt != null) && (paramInt <= -1 + paramArrayOfInt.length))
            return paramArrayOfInt[paramInt];
        return 0;
    }

    /**
     * A 4-element array sets first to fourth and leaves fifth and sixth 0. Elements past index 5
     * are ignored.
     */
    public SittingRemindOption(int[] paramArrayOfInt) {
        if (paramArrayOfInt != null) {
            this.first = valueAt(0, paramArrayOfInt);
            this.second = valueAt(1, paramArrayOfInt);
            this.third = valueAt(2, paramArrayOfInt);
            this.fourth = valueAt(3, paramArrayOfInt);
            this.fifth = valueAt(4, paramArrayOfInt);
            this.sixth = valueAt(5, paramArrayOfInt);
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
