package app.tangram.loader;

/**
 * Holds a single ScreenCardLoader reference, which can be reassigned.
 */
public class DataHolder {

    public ScreenCardLoader dataHolder;

    public DataHolder(ScreenCardLoader dataHolder) {
        this.dataHolder = dataHolder;
    }

}
