/*
 * One validation error, kept as a title and a text; toString joins them as "title: text", for
 * example "Database: Unable to connect to the database: ...".
 */
package ch.dunes.vso.configuration.web.commons;

/** One validation error of a configuration entry: a title and a text. */
public class ValidationElement {
    private final String title;
    private final String text;

    public ValidationElement(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return title + ": " + text;
    }
}
