/*
 * Holds four fixed int constants in an abstract class so other code can refer to them by name.
 */
package app.res;

public abstract class ResIds {

    public static final int firstResId = 2131755012;

    public static final int secondResId = 2131755336;

    public static final int thirdResId = 2131755348;

    public static final int fourthResId = 2131755349;

}
