/*
 * Keeps a ScreenCardLoader in the public host field.
 */
package app.tangram.loader;

public class DataHolder {

    public ScreenCardLoader host;

    public DataHolder(ScreenCardLoader dataHolder) {
        this.host = dataHolder;
    }

}
