// Stand-in for ZBar's Java binding (net.sourceforge.zbar): the scanner's setting names.
package net.sourceforge.zbar;

public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
