/*
 * Stores monitoring notifications and the actions executed on them in two JDBC tables, and reads
 * them back as notification beans. Every public method opens its own connection from the URL given
 * at construction, so that URL is the only state the calls share, and the constructor runs the
 * schema script before any call can be made. Reads go through query, which maps each row of the
 * shared SELECT and then loads that notification's actions with one more query per row. Writes go
 * through update, and both query and update bind their arguments in order with prepare.
 */
package org.ow2.jasmine.monitoring.eventswitch.beans;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.event.beans.JasmineEventNotificationExecutedAction;

/**
 * The notification database bean over JDBC: notifications and their executed actions in two
 * tables, created from notification-schema.sql when they are missing.
 */
public class JasmineEventNotificationSLB implements JasmineEventNotificationSLBRemote {

    /**
     * Ends with the alias N, which the NOT EXISTS subquery in getEventNotifications refers to as
     * N.ID, and with a space so that a WHERE clause can follow directly.
     */
    private static final String SELECT = "SELECT ID, RAISED, RULE_NAME, MESSAGE, ACKNOWLEDGED FROM NOTIFICATION N ";

    /**
     * Newest first, with ID breaking ties between notifications raised at the same instant.
     */
    private static final String NEWEST_FIRST = " ORDER BY RAISED DESC, ID";

    private final String url;

    public JasmineEventNotificationSLB(String url) {
        this.url = url;
        try (InputStream schema = getClass().getResourceAsStream("notification-schema.sql");
                Connection connection = DriverManager.getConnection(url);
                Statement statement = connection.createStatement()) {
            // The \A delimiter makes next() return the whole script as one token, which is then
            // cut at every semicolon, so the script may use semicolons only between statements;
            // blank pieces, such as the one after the last semicolon, are skipped.
            for (String sql : new Scanner(schema, "UTF-8").useDelimiter("\\A").next().split(";")) {
                if (sql.trim().length() > 0) {
                    statement.execute(sql);
                }
            }
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("Cannot create the notification tables at " + url, e);
        }
    }

    public List<JasmineEventNotification> getAllNotifications() {
        return query(SELECT + NEWEST_FIRST);
    }

    public List<JasmineEventNotification> getEventNotifications(int keepDisplayed, String acknowledgeActionName,
            String[] rules) {
        // The rule names come first among the parameters because their placeholders come first in
        // the SQL; copying them into an ArrayList lets the later parameters be appended.
        List<Object> params = new ArrayList<Object>(Arrays.asList((Object[]) rules));
        StringBuilder sql = new StringBuilder(SELECT).append("WHERE RULE_NAME IN (?");
        // One placeholder per rule: the first is written with the opening parenthesis, so rules
        // {"a", "b"} give IN (?, ?).
        for (int i = 1; i < rules.length; i++) {
            sql.append(", ?");
        }
        // The parenthesis opened here is closed only at the end, so the acknowledgement OR below
        // widens the time filter but never the rule filter.
        sql.append(") AND (RAISED >= ?");
        // The long literal keeps the product from overflowing int: keepDisplayed 24 subtracts
        // 86,400,000 ms, so the cutoff is exactly 24 hours before now.
        params.add(new Timestamp(System.currentTimeMillis() - keepDisplayed * 3600000L));
        if (acknowledgeActionName != null) {
            // Also keeps older notifications that have no executed action with this name, that is,
            // ones not yet acknowledged by it.
            sql.append(" OR NOT EXISTS (SELECT 1 FROM EXECUTED_ACTION A")
                    .append(" WHERE A.NOTIFICATION_ID = N.ID AND A.ACTION_NAME = ?)");
            params.add(acknowledgeActionName);
        }
        return query(sql.append(")").append(NEWEST_FIRST).toString(), params.toArray());
    }

    public List<JasmineEventNotification> getEventNotifications(Date dateFrom, Date dateTo) {
        // BETWEEN includes both bounds.
        return query(SELECT + "WHERE RAISED BETWEEN ? AND ?" + NEWEST_FIRST, new Timestamp(dateFrom.getTime()),
                new Timestamp(dateTo.getTime()));
    }

    public JasmineEventNotification getEventNotification(long id) {
        List<JasmineEventNotification> found = query(SELECT + "WHERE ID = ?", id);
        // Returns null, not an exception, when no row has this ID.
        return found.isEmpty() ? null : found.get(0);
    }

    public void updateNotificationStatus(long id, boolean status) {
        update("UPDATE NOTIFICATION SET ACKNOWLEDGED = ? WHERE ID = ?", status, id);
    }

    public void saveExecutedAction(long id, JasmineEventNotificationExecutedAction action) {
        update("INSERT INTO EXECUTED_ACTION (NOTIFICATION_ID, ACTION_NAME, ACTION_COMMENT, EXECUTED, USER_NAME)"
                + " VALUES (?, ?, ?, ?, ?)", id, action.getAction(), action.getComment(),
                new Timestamp(action.getDate().getTime()), action.getUser());
    }

    /**
     * @return the notifications that the query selects, each with its executed actions
     */
    private List<JasmineEventNotification> query(String sql, Object... params) {
        try (Connection connection = DriverManager.getConnection(url);
                PreparedStatement statement = prepare(connection, sql, params);
                ResultSet rows = statement.executeQuery()) {
            List<JasmineEventNotification> result = new ArrayList<JasmineEventNotification>();
            // Columns are read by position, so indexes 1 to 5 must follow the column order in
            // SELECT.
            while (rows.next()) {
                JasmineEventNotification notification = new JasmineEventNotification();
                notification.setId(rows.getLong(1));
                notification.setDate(new Date(rows.getTimestamp(2).getTime()));
                notification.setRule(rows.getString(3));
                notification.setMessage(rows.getString(4));
                notification.setStatus(rows.getBoolean(5));
                result.add(notification);
            }
            // Actions are loaded on the same connection, with one extra query per notification,
            // only after all notification rows have been read.
            for (JasmineEventNotification notification : result) {
                notification.setActions(executedActions(connection, notification.getId()));
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("Failed reading notifications", e);
        }
    }

    private List<JasmineEventNotificationExecutedAction> executedActions(Connection connection, long id)
            throws SQLException {
        List<JasmineEventNotificationExecutedAction> result = new ArrayList<JasmineEventNotificationExecutedAction>();
        // Actions are ordered by execution time, with ties broken by ID; the constructor below
        // takes comment, name, date and user in the order the columns are selected.
        try (PreparedStatement statement = prepare(connection, "SELECT ACTION_COMMENT, ACTION_NAME, EXECUTED,"
                + " USER_NAME FROM EXECUTED_ACTION WHERE NOTIFICATION_ID = ? ORDER BY EXECUTED, ID", id);
                ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                result.add(new JasmineEventNotificationExecutedAction(rows.getString(1), rows.getString(2),
                        new Date(rows.getTimestamp(3).getTime()), rows.getString(4)));
            }
        }
        return result;
    }

    private void update(String sql, Object... params) {
        try (Connection connection = DriverManager.getConnection(url);
                PreparedStatement statement = prepare(connection, sql, params)) {
            // Nothing commits explicitly, so the change takes effect through the connection's
            // default JDBC auto-commit mode.
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed updating notification", e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1, so params[0] fills the first placeholder; the
            // caller closes the returned statement through its try-with-resources.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
