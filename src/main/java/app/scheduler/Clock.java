package app.scheduler;

// a clock abstraction
public abstract class Clock {
    /**
     * Returns a nanosecond reading. NanoTimeClock returns System.nanoTime, which is meaningful only
     * as a difference.
     */
    public abstract long nanoTime();
}
