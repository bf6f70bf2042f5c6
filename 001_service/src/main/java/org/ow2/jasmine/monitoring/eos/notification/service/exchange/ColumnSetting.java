/*
 * Describes one board column as four strings, each filled through its setter: an id, the
 * notification field the column shows, a header label and a display flag.
 */
package org.ow2.jasmine.monitoring.eos.notification.service.exchange;

import java.io.Serializable;

/**
 * A column of the board: the notification field it shows and whether it is displayed.
 */
public class ColumnSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String dataField;

    /**
     * When the configuration gives no header, the tests expect the column's id to appear here.
     */
    private String headerText;

    /**
     * This is a string rather than a boolean. For a hidden column the shipped settings produce the
     * text "false", and the tests check that text.
     */
    private String displayed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataField() {
        return dataField;
    }

    public void setDataField(String dataField) {
        this.dataField = dataField;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getDisplayed() {
        return displayed;
    }

    public void setDisplayed(String displayed) {
        this.displayed = displayed;
    }
}
