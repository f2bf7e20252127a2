package app.player;

/**
 * The base load does nothing; subclasses need a no-arg constructor for reflective creation.
 */
public class Loader {

    public void load(String url, LoadCallback callback) {
    }

    public interface LoadCallback {
    }
}
