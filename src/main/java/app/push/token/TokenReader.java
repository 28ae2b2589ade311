/*
 * Supplies push tokens as a Task, with an overload that takes a forceRefresh flag.
 */
package app.push.token;

import task.Task;

public interface TokenReader {
    Task getTokens();

    Task getTokens(boolean forceRefresh);
}
