package ch.abacus.android.lib.util.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable repeatedly on the thread of a looper: after {@link #start()} first after the initial delay, then at
 * the fixed interval, until {@link #stop()}. Start, stop and invokeNow are to be called on the looper's thread.
 */
public class Scheduler {

    private final Handler handler;

    private final long interval;

    private final long initialDelay;

    private Runnable runnable;

    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                handler.postDelayed(this, interval);
                invoke();
            }
        }
    };

    /**
     * @param looper       the looper of the thread to run on
     * @param interval     the interval in milliseconds
     * @param initialDelay the delay of the first run after start, in milliseconds
     */
    public Scheduler(Looper looper, long interval, long initialDelay) {
        this.handler = new Handler(looper);
        this.interval = interval;
        this.initialDelay = initialDelay;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    private void invoke() {
        final Runnable current = runnable;
        if (current != null) {
            current.run();
        }
    }

    /**
     * Starts the runs; does nothing if already started.
     */
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, initialDelay);
        }
    }

    /**
     * Stops the runs; a run already in progress completes.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Runs the runnable at once.
     *
     * @param restartInterval true to count the next scheduled run's interval from now, if started
     */
    public void invokeNow(boolean restartInterval) {
        if (restartInterval && running) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, interval);
        }
        invoke();
    }

}
