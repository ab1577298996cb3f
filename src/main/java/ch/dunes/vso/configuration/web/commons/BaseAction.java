/*
 * Base for the configuration page actions under Struts. prepare() fetches the shared
 * VSOConfiguration before the action runs, and getConfig() falls back to the same instance when
 * prepare was not called. Subclasses set the tab and template for the view and send messages to
 * action errors or notices. They check an entry's dependencies before working with it, and call
 * assertMethodIsNotGet() so that changes arrive only by POST.
 */
package ch.dunes.vso.configuration.web.commons;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Base of the configuration pages: the configuration, the page's tab and template, messages. */
public class BaseAction extends ActionSupport implements Preparable {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(BaseAction.class);
    private VSOConfiguration config;
    private String selectedTabName;
    private String templatePath;

    /** Thrown when a form action is called with GET; struts.xml answers it with 405. */
    public static class MethodNotAllowedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public MethodNotAllowedException(String message) {
            super(message);
        }
    }

    @Override
    public void prepare() throws Exception {
        config = VSOConfiguration.getConfiguration();
    }

    /** Shows the page with its current values. */
    @Override
    public String input() throws Exception {
        return SUCCESS;
    }

    public VSOConfiguration getConfig() {
        // Both branches give the same singleton; the fallback covers a call made without the
        // prepare step.
        return config != null ? config : VSOConfiguration.getConfiguration();
    }

    public String getSelectedTabName() {
        return selectedTabName;
    }

    public void setSelectedTabName(String selectedTabName) {
        this.selectedTabName = selectedTabName;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String dir, String page) {
        // Joined with '/': dir "database" and page "main.jsp" give "database/main.jsp", while a
        // null dir gives "null/main.jsp".
        this.templatePath = dir + "/" + page;
    }

    /** True when the database settings name the embedded database. */
    public boolean isEmbeddedDatabaseSelected() {
        try {
            // Reads the settings file again on each call; an unreadable file counts as not
            // embedded instead of failing the page.
            return DatasourceConnectionUtil.getDatasourceInformation().isEmbeddedDatabase();
        } catch (IOException e) {
            log.warn("Database settings not readable: " + e.getMessage());
            return false;
        }
    }

    /** The entries the given one depends on whose validation fails. */
    public List<ConfigurationEntry> checkDependencies(ConfigurationEntry entry) {
        List<ConfigurationEntry> failed = new ArrayList<ConfigurationEntry>();
        for (ConfigurationEntry dependency : entry.getDependencyEntries()) {
            // An entry fails when its element reports any validation error, and a dependency's own
            // dependencies are not checked. For "licenses" this validates "database", which opens
            // and then closes a database connection.
            if (!dependency.getConfigElement().validateConfiguration(dependency).isEmpty()) {
                failed.add(dependency);
            }
        }
        return failed;
    }

    public void addMessage(Message type, String text) {
        // Only ERROR becomes an action error; NOTICE and null become action messages.
        if (type == Message.ERROR) {
            addActionError(text);
        } else {
            addActionMessage(text);
        }
    }

    /** Refuses a GET request: a change must be posted. */
    public void assertMethodIsNotGet() {
        // With no ActionContext there is no request, so the check passes.
        HttpServletRequest request = ActionContext.getContext() == null ? null : ServletActionContext.getRequest();
        if (request != null && "GET".equalsIgnoreCase(request.getMethod())) {
            throw new MethodNotAllowedException("GET is not allowed for " + request.getRequestURI());
        }
    }
}
