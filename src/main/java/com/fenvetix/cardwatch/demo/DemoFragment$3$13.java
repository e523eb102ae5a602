package com.fenvetix.cardwatch.demo;

/**
 * Runs APDU command 100108 with the default AID.
 */
class DemoFragment$3$13 implements Runnable {
    final DemoFragment$3 listener;

    DemoFragment$3$13(DemoFragment$3 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100108");
    }
}
