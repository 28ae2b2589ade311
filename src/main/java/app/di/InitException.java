/*
 * Unchecked exception for initialization failures, built from a message, a cause, or both.
 */
package app.di;

/** 初始化异常 */
public final class InitException extends RuntimeException {
    public InitException(String message) { super(message); }
    public InitException(Throwable cause) { super(cause); }
    public InitException(String message, Throwable cause) { super(message, cause); }
}
