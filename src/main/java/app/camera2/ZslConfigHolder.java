/*
 * Declares an abstract class that holds no state and defines no methods.
 */
package app.camera2;

public abstract class ZslConfigHolder {
}
