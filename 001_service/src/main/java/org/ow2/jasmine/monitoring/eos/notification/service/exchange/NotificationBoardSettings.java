/*
 * Gathers the board settings: the colour shown for acknowledged notifications, one setting per
 * configured rule, and the columns. Each is set through its setter.
 */
package org.ow2.jasmine.monitoring.eos.notification.service.exchange;

import java.io.Serializable;
import java.util.List;

/**
 * The board settings read from notification-config.xml.
 */
public class NotificationBoardSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ackColor;

    /**
     * Holds one NotificationSetting per configured rule. The tests read these entries in file
     * order, with serverDown at index 0 and highMemory at index 1.
     */
    private List<NotificationSetting> actionsList;

    private List<ColumnSetting> columnsList;

    public String getAckColor() {
        return ackColor;
    }

    public void setAckColor(String ackColor) {
        this.ackColor = ackColor;
    }

    public List<NotificationSetting> getActionsList() {
        return actionsList;
    }

    public void setActionsList(List<NotificationSetting> actionsList) {
        this.actionsList = actionsList;
    }

    public List<ColumnSetting> getColumnsList() {
        return columnsList;
    }

    public void setColumnsList(List<ColumnSetting> columnsList) {
        this.columnsList = columnsList;
    }
}
