package com.fenvetix.ui.module.holographlibrary;

/**
 * Sets the selected text, then centres the marker on the text's measured width if showSelect was
 * called.
 */
class BarGraphSport$4 implements Runnable {
    final BarGraphSport sportView;
    final String text;

    BarGraphSport$4(BarGraphSport sportView, String text) {
        this.sportView = sportView;
        this.text = text;
    }

    @Override
    public void run() {
        sportView.selectText.setText(text);
        if (sportView.pendingSelect)
            sportView.positionSelect(BarGraphSport.access$3700(sportView.selectText));
    }
}
