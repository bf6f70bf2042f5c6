package org.ow2.jasmine.monitoring.eos.notification.service.exchange;

import java.io.Serializable;

import org.ow2.jasmine.event.beans.JasmineEventNotification;

/**
 * Whether a notification is acknowledged, by whom, and who is signed in.
 */
public class AcknowledgeState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * True when acknowledged, even when no acknowledging user is recorded.
     */
    private final boolean state;

    private final String user;

    private final JasmineEventNotification notification;

    /**
     * Not set by the constructor, so it stays null until setLoggedUser; the test expects null when
     * nobody is signed in.
     */
    private String loggedUser;

    /**
     * @param user the user who acknowledged the notification, empty when nobody did or none is recorded
     */
    public AcknowledgeState(boolean state, String user, JasmineEventNotification notification) {
        this.state = state;
        this.user = user;
        this.notification = notification;
    }

    public boolean getState() {
        return state;
    }

    public String getUser() {
        return user;
    }

    public JasmineEventNotification getNotification() {
        return notification;
    }

    public String getLoggedUser() {
        return loggedUser;
    }

    public void setLoggedUser(String loggedUser) {
        this.loggedUser = loggedUser;
    }
}
