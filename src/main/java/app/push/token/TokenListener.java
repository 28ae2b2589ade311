package app.push.token;

/**
 * Registered with a TokenSource (addTokenListener/removeTokenListener); nothing calls into it.
 */
public interface TokenListener {
}
