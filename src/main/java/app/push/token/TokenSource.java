/*
 * Token source: reads tokens as a Task, adds and removes token listeners, and exposes a uid.
 */
package app.push.token;

import task.Task;

//token源
public interface TokenSource {
    Task getTokens();

    Task getTokens(boolean forceRefresh);

    void addTokenListener(TokenListener listener);

    void removeTokenListener(TokenListener listener);

    String getUid();
}
