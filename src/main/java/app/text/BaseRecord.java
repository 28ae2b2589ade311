/*
 * Abstract subtype of AbstractSeries that declares no members of its own.
 */
package app.text;

public abstract class BaseRecord extends AbstractSeries {
}
