/*
 * Returned once an action has run. It bundles the action's result, the user the action was
 * recorded under, and the notification with its stored status and executed actions. All three are
 * set through setters.
 */
package org.ow2.jasmine.monitoring.eos.notification.service.exchange;

import java.io.Serializable;

import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.monitoring.eos.notification.actions.exchange.ActionResult;

/**
 * The result of an executed action, with the notification as it now stands.
 */
public class ExecutedAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private ActionResult actionResult;

    /**
     * This can differ from the user given in the call. When someone is signed in, the tests expect
     * that principal's name here.
     */
    private String user;

    private JasmineEventNotification notification;

    public ActionResult getActionResult() {
        return actionResult;
    }

    public void setActionResult(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public JasmineEventNotification getNotification() {
        return notification;
    }

    public void setNotification(JasmineEventNotification notification) {
        this.notification = notification;
    }
}
