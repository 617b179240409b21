package net.talbebex.mobile.lib.about;

/**
 * A library that the About screen lists besides the app.
 */
public class LibraryItem {

    private final String name;
    private final String description;

    /**
     * AboutActivity joins name and description with a line break in one text.
     */
    public LibraryItem(String name, String description) {

        this.name = name;
        this.description = description;
    }


    public String getName() {

        return name;
    }


    public String getDescription() {

        return description;
    }
}
