/*
 * Groups fixed int arrays of attribute identifiers with small mode and style constants. Everything
 * here is static and has no behavior, and nothing in this class reads any of the values.
 */
package app.resource;

public abstract class Styleable {
    /**
     * The entries in each array are in ascending order. A lookup that takes one of these arrays
     * returns values indexed by position, so reordering or inserting an entry shifts every later
     * index.
     */
    public static final int[] dialogAttrs = {
        16843173,
        16843551,
        16844359,
        2130968617,
        2130968773
    };
    public static final int[] gridAttrs = {
        16842755,
        16842960,
        16842961
    };
    public static final int[] gridPairAttrs = {
        16842755,
        16842961
    };
    public static final int[] listAttrs = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130968730,
        2130968739,
        2130968740,
        2130968741,
        2130968982
    };

    /**
     * MODE_NONE and MODE_ONE are plain ordinals, 0 and 1. Nothing here checks them against any
     * range.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int[] pickerAttrs = {
        2130968732,
        2130968733,
        2130968734,
        2130968735,
        2130968736,
        2130968737,
        2130968738
    };
    public static final int[] sliderAttrs = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    /**
     * STYLE_NONE to STYLE_TWO run 0, 1, 2 as plain ordinals, separate from the MODE constants.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
    public static final int[] tabAttrs = {
        16843173,
        16844052
    };

}
