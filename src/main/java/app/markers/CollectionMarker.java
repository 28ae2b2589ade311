package app.markers;

/**
 * Marks a read-only collection view: its mutators throw UnsupportedOperationException.
 */
public interface CollectionMarker {
}
