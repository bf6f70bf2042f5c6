package org.ow2.jasmine.monitoring.eventswitch.beans;

import java.util.Date;
import java.util.List;

import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.event.beans.JasmineEventNotificationExecutedAction;

/**
 * The notification database bean, looked up as db-ejb/notification.
 */
public interface JasmineEventNotificationSLBRemote {

    /**
     * Newest first, each notification with its executed actions.
     */
    List<JasmineEventNotification> getAllNotifications();

    /**
     * @param keepDisplayed the notifications raised in the last keepDisplayed hours are returned
     * @param acknowledgeActionName when given, the older notifications that no action of that name
     *        has acknowledged yet are returned too
     * @param rules the rules whose notifications are returned
     */
    List<JasmineEventNotification> getEventNotifications(int keepDisplayed, String acknowledgeActionName,
            String[] rules);

    /**
     * @return the notifications raised from dateFrom to dateTo, both included
     */
    List<JasmineEventNotification> getEventNotifications(Date dateFrom, Date dateTo);

    JasmineEventNotification getEventNotification(long id);

    /**
     * status is written as the notification's acknowledged flag.
     */
    void updateNotificationStatus(long id, boolean status);

    /**
     * id is the notification the action is recorded against.
     */
    void saveExecutedAction(long id, JasmineEventNotificationExecutedAction action);
}
