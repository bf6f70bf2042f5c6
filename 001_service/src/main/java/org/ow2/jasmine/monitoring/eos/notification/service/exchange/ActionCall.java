/*
 * Bean for one action request: the action's name, the asking user, a comment and the target
 * notification. Every field starts null and is filled through its setter, so each one must be set
 * before the call is used.
 */
package org.ow2.jasmine.monitoring.eos.notification.service.exchange;

import java.io.Serializable;

import org.ow2.jasmine.event.beans.JasmineEventNotification;

/**
 * An action that a user asks to execute on a notification; the remoting host fills it.
 */
public class ActionCall implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * This is the user the caller supplies. The tests expect the signed-in principal, when there
     * is one, to be recorded instead of this value.
     */
    private String user;

    private String comment;

    private JasmineEventNotification notification;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public JasmineEventNotification getNotification() {
        return notification;
    }

    public void setNotification(JasmineEventNotification notification) {
        this.notification = notification;
    }
}
