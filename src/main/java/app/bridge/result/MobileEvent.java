package app.bridge.result;

/**
 * EventBus event: the user's mobile number has changed, so screens showing it refresh.
 */
public class MobileEvent {
}
