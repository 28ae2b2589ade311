/*
 * An empty abstract class with no fields or methods to inherit.
 */
package app.camera2;

public abstract class ZslCaptureState {
}
