/*
 * Exposes System.nanoTime through the Clock abstraction as one shared instance behind a private
 * constructor.
 */
package app.scheduler;

public final class NanoTimeClock extends Clock {
    public static final NanoTimeClock instance = new NanoTimeClock();

    private NanoTimeClock() {
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();   //获取精准时间;
    }
}
