/*
 * Exposes one integer resource id constant, assigned once in a static initializer.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int resourceId;
    
    static  {
        resourceId = 0x7f0c0064;
    }
}
