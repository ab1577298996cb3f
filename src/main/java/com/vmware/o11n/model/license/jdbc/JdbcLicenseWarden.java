/*
 * Implements the license store with prepared statements on the connection of the datasource
 * helper. Every read goes through query, which binds its parameters in order and maps the four
 * selected columns into new entries, ordered by id. Read and delete failures surface as
 * IllegalStateException; insert catches both kinds and returns false.
 */
package com.vmware.o11n.model.license.jdbc;

import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * License warden over plain JDBC, on the connection of the database settings.
 */
public class JdbcLicenseWarden implements DBLicenseWarden {
    private static final Logger log = LoggerFactory.getLogger(JdbcLicenseWarden.class);
    /**
     * This column order fixes the indexes 1 to 4 that query reads: string, owner, target,
     * description.
     */
    private static final String SELECT = "select licensestring, licenseowner, licensetarget, licensedescription from vmo_licenseitem";

    private final DatasourceConnectionFromXmlFile dsConnection;

    public JdbcLicenseWarden(DatasourceConnectionFromXmlFile dsConnection) {
        this.dsConnection = dsConnection;
    }

    @Override
    public Collection<LicenseElement> getAllLicenseElements() {
        return query(SELECT + " order by id");
    }

    @Override
    public Collection<LicenseElement> getLicenseElementsForTarget(String target) {
        // A null target needs "is null", because "= ?" bound to null matches no row in SQL.
        return target == null ? query(SELECT + " where licensetarget is null order by id")
                : query(SELECT + " where licensetarget = ? order by id", target);
    }

    @Override
    public Collection<LicenseElement> getLicenseElementsNotForTarget(String target) {
        // "<>" never matches rows whose target is null, so with a given target, entries without a
        // target are left out.
        return target == null ? query(SELECT + " where licensetarget is not null order by id")
                : query(SELECT + " where licensetarget <> ? order by id", target);
    }

    @Override
    public Collection<LicenseElement> getLicenseElementsForOwner(String owner) {
        // Owner lookups follow the same null rule as the target lookups.
        return owner == null ? query(SELECT + " where licenseowner is null order by id")
                : query(SELECT + " where licenseowner = ? order by id", owner);
    }

    @Override
    public boolean insertLicenseElement(LicenseElement element) {
        try {
            // Deleting by license string first turns the insert into a replace: for license string
            // L, every row with L is removed and exactly one new row with L is added.
            deleteLicenseElement(element);
            try (PreparedStatement st = dsConnection.getConnection().prepareStatement(
                    "insert into vmo_licenseitem (id, licensetarget, licenseowner, licensestring, licensedescription) values (?, ?, ?, ?, ?)")) {
                // The id is a random UUID with its four hyphens removed, giving 32 hexadecimal
                // characters, the same form VmoLicenseitem generates.
                st.setString(1, UUID.randomUUID().toString().replace("-", ""));
                st.setString(2, element.getPluginTarget());
                st.setString(3, element.getOwner());
                st.setString(4, element.getLicenseString());
                st.setString(5, element.getLicenseDescription());
                st.executeUpdate();
            }
            return true;
        } catch (SQLException | IllegalStateException e) {
            log.error("Unable to store the license: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void deleteLicenseElement(LicenseElement element) {
        try (PreparedStatement st = dsConnection.getConnection().prepareStatement(
                "delete from vmo_licenseitem where licensestring = ?")) {
            st.setString(1, element.getLicenseString());
            st.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to delete the license: " + e.getMessage(), e);
        }
    }

    /**
     * Parameters bind to placeholders 1 onward in the order given; the target and owner methods
     * pass zero or one.
     */
    private List<LicenseElement> query(String sql, String... params) {
        List<LicenseElement> result = new ArrayList<LicenseElement>();
        try (PreparedStatement st = dsConnection.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setString(i + 1, params[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    LicenseElement element = new LicenseElement();
                    element.setLicenseString(rs.getString(1));
                    element.setOwner(rs.getString(2));
                    element.setPluginTarget(rs.getString(3));
                    element.setLicenseDescription(rs.getString(4));
                    result.add(element);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to read the licenses: " + e.getMessage(), e);
        }
        return result;
    }
}
