package app.text;

import java.util.AbstractList;

/**
 * A read-only list of group texts; add/set/remove stay unsupported (AbstractList's defaults).
 */
public abstract class AbstractSeries extends AbstractList<String> {
}
