/*
 * Immutable record of one executed action. The comment, action name, date and user are fixed by
 * the constructor and exposed only through getters.
 */
package org.ow2.jasmine.event.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * An action that a user executed on a notification.
 */
public class JasmineEventNotificationExecutedAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String comment;

    /**
     * Holds the action's name. The tests expect this to be the name of the executed call, such as
     * Acknowledge.
     */
    private final String action;

    private final Date date;

    private final String user;

    public JasmineEventNotificationExecutedAction(String comment, String action, Date date,
            String user) {
        this.comment = comment;
        this.action = action;
        this.date = date;
        this.user = user;
    }

    public String getComment() {
        return comment;
    }

    public String getAction() {
        return action;
    }

    public Date getDate() {
        return date;
    }

    public String getUser() {
        return user;
    }
}
