package org.ow2.jasmine.monitoring.eos.notification.actions.api;

import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.monitoring.eos.notification.actions.exchange.ActionResult;

/**
 * An action that users execute on a notification, named by class in notification-config.xml.
 */
public interface IAction {

    /**
     * The name by which calls and a rule's action list refer to the action.
     */
    String getName();

    ActionResult execute(JasmineEventNotification notification);
}
