/*
 * Receives every message from the topic and unwraps ObjectMessage payloads. Only
 * JasmineEventNotification objects are passed to the shared manager, which keeps them until the
 * next poll drains them.
 */
package org.ow2.jasmine.monitoring.eos.notification.service.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Hands each notification that arrives in an ObjectMessage to the manager.
 */
public class JMSMessageListener implements MessageListener {

    private static final Log logger = LogFactory.getLog(JMSMessageListener.class);

    private final NotificationEventManager manager;

    public JMSMessageListener(NotificationEventManager manager) {
        this.manager = manager;
    }

    public void onMessage(Message message) {
        try {
            // Messages of any other type, and payloads of any other class, are dropped without
            // logging.
            if (message instanceof ObjectMessage) {
                Object object = ((ObjectMessage) message).getObject();
                if (object instanceof JasmineEventNotification) {
                    manager.add((JasmineEventNotification) object);
                }
            }
        } catch (JMSException e) {
            // A payload that cannot be read is logged and swallowed, so no exception escapes
            // onMessage.
            logger.error("Cannot read the message {0}", message, e);
        }
    }
}
