package app.scheduler;

/**
 * Singleton: the private constructor keeps instance as the only object.
 */
public final class SystemClock2 extends Clock {
    public static final SystemClock2 instance = new SystemClock2();

    private SystemClock2() {
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();   //获取精准时间;
    }
}
