/*
 * Pairs a level name with a colour string for the board. Both are set through setters and read
 * back unchanged.
 */
package org.ow2.jasmine.monitoring.eos.notification.service.exchange;

import java.io.Serializable;

/**
 * A level of notification and its colour on the board.
 */
public class LevelSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private String level;

    private String color;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
