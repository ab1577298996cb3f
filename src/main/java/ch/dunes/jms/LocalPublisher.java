/*
 * Sends invalidation notices for module objects as map messages on one JMS topic. A caller sets
 * the connection factory and then calls connect(), which opens the connection, session and
 * publisher together. publishInvalidation() uses them, and disconnect() drops all three. Every
 * method that touches them is synchronized on the instance, so two threads never use the shared
 * session at once.
 */
package ch.dunes.jms;

import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/** Publishes the SDK's notifications on a JMS topic of the server. */
public class LocalPublisher {
    private final Topic topic;
    /**
     * When true, each publish is committed on the session before publishInvalidation returns.
     */
    private final boolean transacted;
    /**
     * Must be set before connect(), which calls it without a null check.
     */
    private TopicConnectionFactory connectionFactory;
    private TopicConnection connection;
    private TopicSession session;
    private TopicPublisher publisher;

    public LocalPublisher(Topic topic, boolean transacted) {
        this.topic = topic;
        this.transacted = transacted;
    }

    public void setTopicConnectionFactory(TopicConnectionFactory factory) {
        this.connectionFactory = factory;
    }

    public synchronized void connect() {
        try {
            connection = connectionFactory.createTopicConnection();
            session = connection.createTopicSession(transacted, Session.AUTO_ACKNOWLEDGE);
            publisher = session.createPublisher(topic);
        } catch (JMSException e) {
            // Closes whatever was opened before the failure and clears the fields, so a later
            // connect() starts from nothing.
            disconnect();
            throw new java.lang.IllegalStateException("Unable to connect to topic " + topic + ": " + e.getMessage(), e);
        }
    }

    public synchronized void disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (JMSException e) {
            // the connection is dropped either way
        }
        // Cleared even when close fails, so publishInvalidation afterwards reports that it is not
        // connected.
        connection = null;
        session = null;
        publisher = null;
    }

    /** Publishes that an object (type and id), or with null type all objects, of a module is no longer valid. */
    public synchronized void publishInvalidation(String module, String type, String id) throws JMSException {
        if (publisher == null) {
            // This is the checked JMS IllegalStateException, unlike the java.lang one that
            // connect() throws.
            throw new IllegalStateException("Not connected to topic " + topic);
        }
        MapMessage message = session.createMapMessage();
        message.setString("module", module);
        message.setString("type", type);
        message.setString("id", id);
        publisher.publish(message);
        // On a non-transacted session the publish takes effect at once, so there is nothing to
        // commit.
        if (transacted) {
            session.commit();
        }
    }
}
