/*
 * Receives events from a float container, with the container and a numeric event code.
 */
package app.norlalio;

public interface FloatEventListener {
    void onEvent(FloatContainer container, int event);
}
