package org.ow2.jasmine.monitoring.eos.notification.actions.impl;

import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.monitoring.eos.notification.actions.api.IAction;
import org.ow2.jasmine.monitoring.eos.notification.actions.exchange.ActionResult;

/**
 * The default acknowledge action. The service has stored the acknowledged status and the
 * executed action before running it, so it only reports on the notification.
 */
public class AcknowledgeAction implements IAction {

    public String getName() {
        return "Acknowledge";
    }

    /**
     * Always succeeds and changes nothing, e.g. "Notification 7 of rule serverDown acknowledged".
     */
    public ActionResult execute(JasmineEventNotification notification) {
        return new ActionResult(true, "Notification " + notification.getId() + " of rule " + notification.getRule()
                + " acknowledged");
    }
}
