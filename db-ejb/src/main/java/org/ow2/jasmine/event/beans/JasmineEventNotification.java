/*
 * Serializable bean for one notification: id, raise date, rule, message, acknowledged status and
 * the executed actions. Its getters return the stored references themselves, so callers share the
 * date and the actions list with this object.
 */
package org.ow2.jasmine.event.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A notification raised by a rule, with its acknowledged status and the actions executed on it.
 */
public class JasmineEventNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Zero until set. NotificationComparator uses it to order notifications that share the same
     * date.
     */
    private long id;

    /**
     * Must be set before notifications are sorted, because the comparator calls compareTo on it.
     */
    private Date date;

    private String rule;

    private String message;

    private boolean status;

    /**
     * Starts as an empty list rather than null, so callers can read or append without a check.
     * setActions replaces it with whatever list it is given.
     */
    private List<JasmineEventNotificationExecutedAction> actions = new ArrayList<JasmineEventNotificationExecutedAction>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return true when the notification is acknowledged
     */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<JasmineEventNotificationExecutedAction> getActions() {
        return actions;
    }

    public void setActions(List<JasmineEventNotificationExecutedAction> actions) {
        this.actions = actions;
    }
}
