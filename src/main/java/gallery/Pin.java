package gallery;

/**
 * One pin of a board: its id, the URL of its image and its description.
 */
public class Pin {
    private final int id;
    private final String url;
    private final String description;

    public Pin(int id, String url, String description) {
        this.id = id;
        this.url = url;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
