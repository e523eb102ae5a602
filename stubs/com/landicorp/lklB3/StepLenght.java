// Stand-in for the B3 band's device SDK (com.landicorp.lklB3): the step lengths the band computes with.
package com.landicorp.lklB3;

public class StepLenght {
    public int walk;
    public int run;
}
