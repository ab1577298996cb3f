/*
 * Immutable holder for the values DatasourceConnectionUtil reads. Driver, user and password are
 * null when their key is absent, the URL is empty text rather than null, and the embedded flag is
 * false by default.
 */
package ch.dunes.util.jdbc;

/**
 * The license database settings: JDBC driver, URL, user, password, and whether it is the
 * embedded database.
 */
public class DatasourceInformation {
    private final String driver;
    private final String url;
    private final String user;
    private final String password;
    private final boolean embeddedDatabase;

    public DatasourceInformation(String driver, String url, String user, String password, boolean embeddedDatabase) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        this.embeddedDatabase = embeddedDatabase;
    }

    public String getDriver() {
        return driver;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public boolean isEmbeddedDatabase() {
        return embeddedDatabase;
    }
}
