package ch.abacus.android.abaclik2.dashboard;

import java.util.HashMap;
import java.util.Map;

/**
 * A tile of the dashboard. Tiles are stored with the dashboard layout; the listener is set again
 * by the tile providers when a layout is restored. Two tiles are equal if their ids are equal.
 */
public class DashboardTile {

    private String id;

    private int layout;

    private int helpDescription;

    private final Map<String, String> properties = new HashMap<>();

    private transient DashboardTileListener listener;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * The string resource shown over the tile in the help overlay, 0 for none.
     */
    public int getHelpDescription() {
        return helpDescription;
    }

    public void setHelpDescription(int helpDescription) {
        this.helpDescription = helpDescription;
    }

    public DashboardTileListener getListener() {
        return listener;
    }

    public void setListener(DashboardTileListener listener) {
        this.listener = listener;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DashboardTile)) {
            return false;
        }
        return id != null ? id.equals(((DashboardTile) o).id) : ((DashboardTile) o).id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
