package lantelix.litn.cn.lantelix;

/**
 * An entry of a spinner: an id kept for the request and a title, which the spinner shows.
 */
public class CItem {
    private String id = "";
    private String title = "";

    public CItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String GetID() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
