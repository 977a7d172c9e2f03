package com.quabetia.player;

import java.util.TimerTask;

/**
 * A {@link TimerTask} that notifies its listener on each run while the last matched tick
 * equals the expected one.
 */
class TickTask extends TimerTask {

    interface TickListener {
        void onTick();
    }

    /**
     * run only notifies while the last matchTick argument equaled 2.
     */
    private int expectedTick = 2;
    private boolean tickMatched = false;
    private TickListener listener;

    TickTask(final TickListener listener) {
        this.listener = listener;
    }


    /**
     * Each call overwrites the previous result, so a non-matching tick stops notifications until a
     * matching one arrives.
     */
    void matchTick(int tick) {
        tickMatched = expectedTick == tick;
    }

    @Override
    public void run() {
        if (tickMatched) {
            listener.onTick();
        }
    }
}
