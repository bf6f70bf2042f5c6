package org.ow2.jasmine.monitoring.eos.notification.service.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Keeps the notifications received from the topic until they are taken.
 */
public class NotificationEventManager implements ExceptionListener, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory.getLog(NotificationEventManager.class);

    /**
     * Guarded by this object's lock: add and getAll both synchronize on it.
     */
    private final List<JasmineEventNotification> received = new ArrayList<JasmineEventNotification>();

    public synchronized void add(JasmineEventNotification notification) {
        received.add(notification);
    }

    /**
     * @return the notifications received since the previous call, in their order of arrival
     */
    public synchronized List<JasmineEventNotification> getAll() {
        // Copying and clearing under one lock means a notification arriving meanwhile is neither
        // lost nor returned twice.
        List<JasmineEventNotification> all = new ArrayList<JasmineEventNotification>(received);
        received.clear();
        return all;
    }

    /**
     * Only logs the failure; it does not reconnect.
     */
    public void onException(JMSException e) {
        logger.error("JMS connection failure", e);
    }
}
