/*
 * Holds one resource ID as a compile-time int constant.
 */
package app.di;

/**
 * 资源 ID
 */
public abstract class ThemeResources {
    public static final int themeResId = 2131689776;
}
