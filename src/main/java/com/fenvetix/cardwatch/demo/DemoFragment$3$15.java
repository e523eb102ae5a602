package com.fenvetix.cardwatch.demo;

/**
 * Runs APDU command 100110 with the default AID.
 */
class DemoFragment$3$15 implements Runnable {
    final DemoFragment$3 listener;

    DemoFragment$3$15(DemoFragment$3 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100110");
    }
}
