/*
 * Three fixed int constants named as view ids, with no behavior.
 */
package app.resource;

public abstract class Ids {
    public static final int buttonId = 2131296530;
    public static final int imageId = 2131297030;
    public static final int textId = 2131297164;
}
