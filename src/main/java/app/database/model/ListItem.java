package app.database.model;

/**
 * An item of the old playlist lists; its type tells the kinds apart (0 a plain item, 1 a track,
 * 2 a playlist).
 */
public class ListItem {

    public ListItem() {
    }

    public int getItemType() {
        return 0;
    }
}
