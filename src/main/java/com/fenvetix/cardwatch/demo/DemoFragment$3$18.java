package com.fenvetix.cardwatch.demo;

/**
 * Runs APDU command 100115 with the default AID.
 */
class DemoFragment$3$18 implements Runnable {
    final DemoFragment$3 listener;

    DemoFragment$3$18(DemoFragment$3 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100115");
    }
}
