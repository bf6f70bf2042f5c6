package org.ow2.jasmine.monitoring.eos.notification.filters.api;

import org.ow2.jasmine.event.beans.JasmineEventNotification;

/**
 * A filter of the board, named by class in the filters of notification-config.xml.
 */
public interface IFilter {

    /**
     * @return true when the notification is shown
     */
    boolean filter(JasmineEventNotification notification);
}
