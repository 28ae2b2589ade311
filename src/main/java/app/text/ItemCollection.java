/*
 * Raw Collection, also tagged with CollectionMarker, that adds indexed access returning
 * ItemElement.
 */
package app.text;

import app.markers.CollectionMarker;

import java.util.Collection;

public interface ItemCollection extends Collection, CollectionMarker {
    ItemElement get(int index);
}
