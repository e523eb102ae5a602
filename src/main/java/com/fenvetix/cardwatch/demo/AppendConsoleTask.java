/*
 * Carries one console line to the UI thread, with its timestamp prefix already formatted, and run
 * appends it beneath a dashed separator.
 */
package com.fenvetix.cardwatch.demo;

class AppendConsoleTask implements Runnable {
    final DemoFragment fragment;
    final String prefix;
    final CharSequence content;

    AppendConsoleTask(DemoFragment fragment, String prefix, CharSequence content) {
        super();
        this.fragment = fragment;
        this.prefix = prefix;
        this.content = content;
    }

    @Override
    public void run() {
        fragment.consoleView.append("\n-------------------\n" + prefix + content);
    }
}
