package ch.dunes.jms;

import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

public class LocalPublisher {
    private final Topic topic;
    private final boolean transacted;
    private TopicConnectionFactory connectionFactory;

    public LocalPublisher(Topic topic, boolean transacted) {
        this.topic = topic;
        this.transacted = transacted;
    }

    public void setTopicConnectionFactory(TopicConnectionFactory factory) {
        this.connectionFactory = factory;
    }

    public void connect() {
    }

    public void disconnect() {
    }
}
