/*
 * Pairs a mask with a value; combineMasks in RegexUtils ORs the values.
 */
package app.text;

interface MaskValue {
    int getMask();

    int getValue();
}
