package ch.dunes.vso.configuration.web.commons.database;

public class Config_Database {
    public boolean isExternalDatabase() {
        return false;
    }
}
