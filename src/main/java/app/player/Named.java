package app.player;

/**
 * Implementers return a display title through getTitle.
 */
public interface Named {

    String getTitle();
}
