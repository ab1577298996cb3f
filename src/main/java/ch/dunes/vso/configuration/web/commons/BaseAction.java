package ch.dunes.vso.configuration.web.commons;

import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.util.ArrayList;
import java.util.List;

public class BaseAction extends ActionSupport implements Preparable {
    private static final long serialVersionUID = 1L;

    @Override
    public void prepare() throws Exception {
    }

    @Override
    public String input() throws Exception {
        return SUCCESS;
    }

    public VSOConfiguration getConfig() {
        return null;
    }

    public void setSelectedTabName(String selectedTabName) {
    }

    public void setTemplatePath(String dir, String page) {
    }

    public boolean isEmbeddedDatabaseSelected() {
        return false;
    }

    public List<ConfigurationEntry> checkDependencies(ConfigurationEntry entry) {
        return new ArrayList<ConfigurationEntry>();
    }

    public void addMessage(Message type, String text) {
    }

    public void assertMethodIsNotGet() {
    }
}
