package org.ow2.jasmine.monitoring.eos.notification.service.exchange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one rule's notifications: level, how long they stay, whether the board is
 * synchronized with their acknowledgement, and the actions users can execute on them.
 */
public class NotificationSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rule;

    /**
     * In hours. The test shows an older notification leaving the board unless its rule is
     * synchronized and it is still unacknowledged.
     */
    private int keepDisplayed;

    private LevelSetting level;

    /**
     * When true, unacknowledged notifications stay on the board past keepDisplayed.
     */
    private boolean synchronize;

    /**
     * The action whose record on a notification supplies the acknowledging user.
     */
    private String acknowledgeActionName;

    /**
     * Starts empty and is never replaced; addAction appends, duplicates included.
     */
    private List<String> action = new ArrayList<String>();

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * @return the hours a notification stays on the board
     */
    public int getKeepDisplayed() {
        return keepDisplayed;
    }

    public void setKeepDisplayed(int keepDisplayed) {
        this.keepDisplayed = keepDisplayed;
    }

    public LevelSetting getLevel() {
        return level;
    }

    public void setLevel(LevelSetting level) {
        this.level = level;
    }

    public boolean isSynchronize() {
        return synchronize;
    }

    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }

    public String getAcknowledgeActionName() {
        return acknowledgeActionName;
    }

    public void setAcknowledgeActionName(String acknowledgeActionName) {
        this.acknowledgeActionName = acknowledgeActionName;
    }

    /**
     * @return the names of the actions users can execute
     */
    public List<String> getAction() {
        return action;
    }

    public void addAction(String actionName) {
        action.add(actionName);
    }
}
