package app.resource2;

/**
 * Looks a string up by key, answering the default when there is none.
 */
public interface StringLookup {
    String getStringOrDefault(String key, String defaultValue);
}
