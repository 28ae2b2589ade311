/*
 * Possible outcomes when selecting a clause: success, re-registration, cancellation, or already
 * selected.
 */
package app.select;

public enum SelectStatus {
        SUCCESSFUL,
        REREGISTER,
        CANCELLED,
        ALREADY_SELECTED
}
