/*
 * Package-private subtype of AbstractBase with only an empty no-argument constructor.
 */
package app.text;

class IntermediateRecord  extends AbstractBase {
    public IntermediateRecord() {
    }
}
