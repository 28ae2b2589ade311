/*
 * Package-private subclass of IntermediateRecord that adds only an empty constructor.
 */
package app.text;

class LeafRecord  extends IntermediateRecord{
    public LeafRecord() {
    }
}
