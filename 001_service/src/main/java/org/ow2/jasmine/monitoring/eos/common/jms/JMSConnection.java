package org.ow2.jasmine.monitoring.eos.common.jms;

import java.io.Serializable;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.ow2.jasmine.monitoring.eos.common.jndilocator.ServiceLocator;

/**
 * A connection to a JMS topic that delivers its messages to a listener and publishes on it.
 */
public class JMSConnection implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String CONNECTION_FACTORY = "JTCF";

    private final ExceptionListener exceptionListener;

    /**
     * Transient: a deserialized instance holds no connection, sessions or publisher, so connect
     * must be called again before publishing.
     */
    private transient TopicConnection connection;

    private transient TopicSession publisherSession;

    private transient TopicPublisher publisher;

    /**
     * @param exceptionListener told of the failures of the connection
     */
    public JMSConnection(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * JNDI lookups throw IllegalStateException when the factory or topic is unbound. Delivery to
     * the listener begins only at start(), once both sessions and the publisher exist.
     */
    public void connect(String topicJndiName, MessageListener listener) throws JMSException {
        ServiceLocator locator = ServiceLocator.getInstance();
        TopicConnectionFactory factory = (TopicConnectionFactory) locator.getRemoteObject(CONNECTION_FACTORY);
        Topic topic = (Topic) locator.getRemoteObject(topicJndiName);

        connection = factory.createTopicConnection();
        connection.setExceptionListener(exceptionListener);
        // A session delivers to its listener on its own thread: publishing takes another session
        TopicSession subscriberSession = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        subscriberSession.createSubscriber(topic).setMessageListener(listener);
        publisherSession = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        publisher = publisherSession.createPublisher(topic);
        connection.start();
    }

    /**
     * Synchronized because a JMS session serves one thread at a time. Call only after connect,
     * which is where the publisher is set.
     */
    public synchronized void sendObjectMessage(Serializable object) throws JMSException {
        publisher.publish(publisherSession.createObjectMessage(object));
    }

    /**
     * Closes the connection with its sessions; does nothing when not connected.
     */
    public void disconnect() throws JMSException {
        if (connection != null) {
            // Closing the connection also closes its sessions, subscriber and publisher.
            connection.close();
            connection = null;
        }
    }
}
