/*
 * Holds one JDBC connection built from a DatasourceInformation and opened only when first needed.
 * getConnection() loads the named driver class, opens the connection with the URL, user and
 * password, and runs the bundled schema script on it. It does all of this again whenever the held
 * connection is missing or closed. close() closes the connection and forgets it, and both methods
 * are synchronized, so threads sharing an instance share one connection.
 */
package ch.dunes.util.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One connection to the license database. It is opened on the first getConnection(), which
 * also creates the license table when it is missing, and kept until close().
 */
public class DatasourceConnectionFromXmlFile {
    private static final Logger log = LoggerFactory.getLogger(DatasourceConnectionFromXmlFile.class);
    private final DatasourceInformation info;
    private Connection connection;

    public DatasourceConnectionFromXmlFile(DatasourceInformation info) {
        this.info = info;
    }

    public synchronized Connection getConnection() throws SQLException {
        // The schema script runs every time a connection is opened, not only the first time.
        if (connection == null || connection.isClosed()) {
            try {
                if (info.getDriver() != null) {
                    // Loading the class registers drivers that do not register themselves; with no
                    // driver named, DriverManager must find one on its own.
                    Class.forName(info.getDriver());
                }
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + info.getDriver(), e);
            }
            connection = DriverManager.getConnection(info.getUrl(), info.getUser(), info.getPassword());
            applySchema(connection);
        }
        return connection;
    }

    public synchronized void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                log.warn("Unable to close the database connection: " + e.getMessage());
            }
            // Set to null even when close fails, so the next getConnection opens a new connection.
            connection = null;
        }
    }

    /**
     * Runs the statements of /sql/vmo_licenseitem.sql, each ended by ';'.
     */
    private static void applySchema(Connection con) throws SQLException {
        String script;
        try (InputStream in = DatasourceConnectionFromXmlFile.class.getResourceAsStream("/sql/vmo_licenseitem.sql")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException("Unable to read the license schema script", e);
        }
        try (Statement st = con.createStatement()) {
            // Splitting on every ';' means a semicolon inside a literal or comment would cut a
            // statement in two. Blank pieces, such as the text after the final ';', are skipped.
            for (String sql : script.split(";")) {
                if (sql.trim().length() > 0) {
                    st.execute(sql);
                }
            }
        }
    }
}
