/*
 * Carries an action's outcome back to the caller. The success flag and the message are fixed in
 * the constructor, while the name is set afterwards through its setter.
 */
package org.ow2.jasmine.monitoring.eos.notification.actions.exchange;

import java.io.Serializable;

public class ActionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor leaves this null. It stays null until setName is called.
     */
    private String name;

    private final boolean success;

    private final String message;

    public ActionResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
