package com.fenvetix.cardwatch.demo;

/**
 * Does nothing once the connection is established.
 */
class DemoFragment$3$2 implements Runnable {
    final DemoFragment$3 listener;

    DemoFragment$3$2(DemoFragment$3 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
