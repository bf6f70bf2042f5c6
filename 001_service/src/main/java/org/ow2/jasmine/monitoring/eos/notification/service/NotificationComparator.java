package org.ow2.jasmine.monitoring.eos.notification.service;

import java.util.Comparator;

import org.ow2.jasmine.event.beans.JasmineEventNotification;

/**
 * Orders the notifications newest first, then by id: the same notification counts once.
 */
public class NotificationComparator implements Comparator<JasmineEventNotification> {

    public int compare(JasmineEventNotification first, JasmineEventNotification second) {
        // The arguments are swapped so the newest comes first; dates must not be null. Equal dates
        // fall back to the id, so only the same notification compares as equal.
        int byDate = second.getDate().compareTo(first.getDate());
        return byDate != 0 ? byDate : Long.compare(first.getId(), second.getId());
    }
}
