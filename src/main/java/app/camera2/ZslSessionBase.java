/*
 * An abstract base with no members, so subclasses inherit no behaviour from it.
 */
package app.camera2;

public abstract class ZslSessionBase {
}
