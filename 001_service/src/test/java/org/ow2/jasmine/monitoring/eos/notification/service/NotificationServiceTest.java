/*
 * Exercises NotificationService against real infrastructure. Class setup points JNDI at a shared
 * in-memory context and binds three things: an in-VM ActiveMQ factory, the topic, and a database
 * facade over H2; it then starts a second topic client. Before each test both tables are emptied,
 * the security context is cleared, and a fresh service is built with its settings loaded. After
 * each test the service leaves the topic. Rows are inserted directly through JDBC with chosen
 * raise times. The topic is observed either by polling the service or by counting the broker's
 * consumers.
 */
package org.ow2.jasmine.monitoring.eos.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.AcknowledgeState;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.ActionCall;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.ColumnSetting;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.ExecutedAction;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.NotificationBoardSettings;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.NotificationSetting;
import org.ow2.jasmine.monitoring.eventswitch.beans.JasmineEventNotificationSLB;
import org.ow2.jonas.lib.security.context.SecurityContext;
import org.ow2.jonas.lib.security.context.SecurityCurrent;

/**
 * The service's jobs, with the database bean over an in-memory H2 and an in-VM JMS broker bound
 * in JNDI as the application server binds them.
 */
public class NotificationServiceTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * the facade and the JDBC helpers share the same tables across tests.
     */
    private static final String URL = "jdbc:h2:mem:notifications;DB_CLOSE_DELAY=-1";

    /**
     * The same destination object is bound in JNDI and used by the test's own publisher, so the
     * service and the test meet on one topic.
     */
    private static final ActiveMQTopic TOPIC = new ActiveMQTopic("jasmineNotification");

    /**
     * One hour in milliseconds, used to place raise times relative to now.
     */
    private static final long HOUR = 3600000L;

    /**
     * The service reaches this through JNDI. The tests use it directly to read notifications back
     * and to change a status without recording an action.
     */
    private static JasmineEventNotificationSLB facade;

    /**
     * A second client of the topic; it also keeps the in-VM broker up between the tests.
     */
    private static TopicConnection client;

    /**
     * Rebuilt before each test, so topic connections and cached settings never carry over from one
     * test to the next.
     */
    private NotificationService service;

    @BeforeClass
    public static void bind() throws Exception {
        // These properties must be set before the first InitialContext is created. The shared flag
        // lets contexts created later, including those of ServiceLocator, see these bindings.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        Context context = new InitialContext();
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
                "vm://test?broker.persistent=false&broker.useJmx=false");
        // ActiveMQ deserializes ObjectMessage payloads on receipt and refuses classes outside its
        // trusted packages. Trusting all packages lets the notification class through.
        factory.setTrustAllPackages(true);
        // Bound under the factory name that JMSConnection looks up.
        context.rebind("JTCF", factory);
        context.rebind("jasmineNotification", TOPIC);
        // The facade's name contains a path, so its subcontext must exist before the rebind.
        context.createSubcontext("db-ejb");
        facade = new JasmineEventNotificationSLB(URL);
        context.rebind("db-ejb/notification", facade);
        client = factory.createTopicConnection();
        client.start();
    }

    @Before
    public void setUp() throws Exception {
        // Both tables are emptied so that each test sees only the rows it inserted.
        try (Connection connection = DriverManager.getConnection(URL);
                Statement statement = connection.createStatement()) {
            statement.execute("DELETE FROM EXECUTED_ACTION");
            statement.execute("DELETE FROM NOTIFICATION");
        }
        // Drops any principal an earlier test signed in, so each test starts with no logged user.
        SecurityCurrent.getCurrent().setSecurityContext(null);
        service = new NotificationService();
        // Reads the settings before the test body runs. The settings test's assertSame therefore
        // compares against the object cached by this call.
        service.getActions();
    }

    @After
    public void tearDown() throws Exception {
        // The service leaves the topic even when a test fails, so consumer counts in later tests
        // start from zero.
        service.disconnectTopic();
    }

    @Test
    public void boardSettingsAreReadOnceFromTheShippedFile() throws Exception {
        NotificationBoardSettings settings = service.getActions();
        // A second call returns the same instance, showing the file is parsed only once per
        // service.
        assertSame(settings, service.getActions());
        assertEquals("#99CC99", settings.getAckColor());

        NotificationSetting serverDown = settings.getActionsList().get(0);
        assertEquals("serverDown", serverDown.getRule());
        assertEquals("critical", serverDown.getLevel().getLevel());
        assertEquals("#FF6666", serverDown.getLevel().getColor());
        assertTrue(serverDown.isSynchronize());
        // Counted in hours, as NotificationSetting documents.
        assertEquals(24, serverDown.getKeepDisplayed());
        assertEquals(Arrays.asList("Acknowledge"), serverDown.getAction());
        assertEquals("Acknowledge", serverDown.getAcknowledgeActionName());
        NotificationSetting highMemory = settings.getActionsList().get(1);
        assertEquals("warning", highMemory.getLevel().getLevel());
        assertFalse(highMemory.isSynchronize());
        assertEquals(2, settings.getActionsList().size());

        List<ColumnSetting> columns = settings.getColumnsList();
        assertEquals(4, columns.size());
        assertEquals("rule", columns.get(1).getDataField());
        assertEquals("Rule", columns.get(1).getHeaderText());
        // With no headerText, the header is the column's id
        assertEquals("status", columns.get(3).getHeaderText());
        assertEquals("false", columns.get(3).getDisplayed());
    }

    @Test
    public void boardShowsRecentNotificationsAndUnacknowledgedOnesOfSynchronizedRules() throws Exception {
        // serverDown is synchronized with a 24-hour window, so its 48-hour-old rows stay only
        // while unacknowledged. oldAcknowledged therefore drops once bob acknowledges it. The old
        // highMemory row is past its window and its rule is not synchronized, and unconfiguredRule
        // has no setting, so neither appears. What remains is recent (1 h old) ahead of oldOpen
        // (48 h old), newest first.
        long oldOpen = insert("serverDown", new Date(System.currentTimeMillis() - 48 * HOUR));
        long oldAcknowledged = insert("serverDown", new Date(System.currentTimeMillis() - 48 * HOUR));
        long recent = insert("highMemory", new Date(System.currentTimeMillis() - HOUR));
        insert("highMemory", new Date(System.currentTimeMillis() - 48 * HOUR));
        insert("unconfiguredRule", new Date());
        // Acknowledging through the service stores both the status and the executed action.
        service.execute(call("Acknowledge", oldAcknowledged, "bob"));

        assertEquals(Arrays.asList(recent, oldOpen), ids(service.getNotifsFromDB()));
    }

    @Test
    public void reviewIncludesBothEndsOfThePeriod() throws Exception {
        // A one-hour window far in the past, with one row 1 ms outside each end.
        Date from = new Date(System.currentTimeMillis() - 100 * HOUR);
        Date to = new Date(from.getTime() + HOUR);
        insert("serverDown", new Date(from.getTime() - 1));
        long first = insert("unconfiguredRule", from);
        long last = insert("highMemory", to);
        insert("serverDown", new Date(to.getTime() + 1));

        // Both boundary rows return, newest first, including the unconfigured rule. The period
        // query therefore ignores the board settings.
        assertEquals(Arrays.asList(last, first), ids(service.getNotifsFromDBFromTo(from, to)));
    }

    @Test
    public void acknowledgeIsStoredUnderTheSignedInUserElseTheCallsUser() throws Exception {
        long id = insert("serverDown", new Date());

        // Nobody is signed in yet, so the user given in the call, bob, is recorded.
        ExecutedAction done = service.execute(call("Acknowledge", id, "bob"));
        // AcknowledgeAction builds its result without a name, so this name is set after the action
        // runs.
        assertEquals("Acknowledge", done.getActionResult().getName());
        assertTrue(done.getActionResult().isSuccess());
        assertEquals("bob", done.getUser());
        assertTrue(done.getNotification().getStatus());
        assertEquals("bob", done.getNotification().getActions().get(0).getUser());
        assertEquals("Acknowledge", done.getNotification().getActions().get(0).getAction());

        // With alice signed in, the same call is recorded under alice instead of bob.
        SecurityCurrent.getCurrent().setSecurityContext(new SecurityContext("alice"));
        assertEquals("alice", service.execute(call("Acknowledge", id, "bob")).getUser());

        // An action name the settings do not list is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.execute(call("Reboot", id, "bob")));
        // The unknown action is not recorded as executed
        assertEquals(2, facade.getEventNotification(id).getActions().size());
    }

    @Test
    public void acknowledgeStateTellsWhoAcknowledged() throws Exception {
        long acknowledged = insert("serverDown", new Date());
        long open = insert("serverDown", new Date());
        service.execute(call("Acknowledge", acknowledged, "bob"));

        // bob acknowledged this one through the service, so the state names him.
        AcknowledgeState state = service.isAcknowledged(facade.getEventNotification(acknowledged));
        assertTrue(state.getState());
        assertEquals("bob", state.getUser());
        // Nobody is signed in, so the logged user is null.
        assertNull(state.getLoggedUser());

        state = service.isAcknowledged(facade.getEventNotification(open));
        assertFalse(state.getState());
        // An open notification reports an empty string for the user, not null.
        assertEquals("", state.getUser());

        // Acknowledged with no action of the acknowledge name on record
        facade.updateNotificationStatus(open, true);
        // The stored status alone sets the state. The user stays empty because no acknowledge
        // action is on record.
        state = service.isAcknowledged(facade.getEventNotification(open));
        assertTrue(state.getState());
        assertEquals("", state.getUser());
    }

    @Test
    public void loggedUserIsTheSignedInPrincipal() {
        // setUp cleared the security context, so there is no principal yet.
        assertNull(service.getLoggedUser());
        SecurityCurrent.getCurrent().setSecurityContext(new SecurityContext("alice"));
        assertEquals("alice", service.getLoggedUser());
    }

    @Test
    public void restoredServiceFindsTheDatabaseAgain() throws Exception {
        long id = insert("highMemory", new Date());
        // Round trip through Java serialization. The restored copy's query must still reach the
        // database, so that access has to be re-established after reading.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(service);
        }
        NotificationService restored = (NotificationService) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(Arrays.asList(id), ids(restored.getNotifsFromDB()));
    }

    @Test
    public void topicPollReturnsWhatArrivedSinceThePreviousPoll() throws Exception {
        // The first poll connects to the topic. Nothing has been published yet, so it returns
        // empty.
        assertTrue(service.getNotifsFromTopic().isEmpty());
        // Publishing from the separate client connection means the service receives these messages
        // as an ordinary subscriber.
        TopicSession session = client.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        TopicPublisher publisher = session.createPublisher(TOPIC);
        // Only ids are set, which is enough because the listener accepts any
        // JasmineEventNotification payload.
        for (long id = 1; id <= 2; id++) {
            JasmineEventNotification notification = new JasmineEventNotification();
            notification.setId(id);
            publisher.publish(session.createObjectMessage(notification));
        }
        session.close();

        // Delivery is asynchronous, so received polls until both arrive. They come back in publish
        // order because the manager keeps arrival order.
        assertEquals(Arrays.asList(1L, 2L), ids(received(2)));
        // Each poll drains the manager, so an immediate second poll is empty.
        assertTrue(service.getNotifsFromTopic().isEmpty());
    }

    @Test
    public void topicPollConnectsAgainAfterAFailedConnection() throws Exception {
        Context context = new InitialContext();
        // With the topic unbound, the lookup throws IllegalStateException, and the poll lets it
        // through.
        context.unbind("jasmineNotification");
        try {
            assertThrows(IllegalStateException.class, () -> service.getNotifsFromTopic());
        } finally {
            // Rebinding in finally keeps later tests from losing the topic if the assertion fails.
            context.rebind("jasmineNotification", TOPIC);
        }
        service.getNotifsFromTopic();
        // Exactly one consumer shows that the retry connected once.
        assertEquals(1, subscribers());
    }

    @Test
    public void acknowledgeIsPublishedOnTheTopicWhenConnected() throws Exception {
        long id = insert("serverDown", new Date());
        // This poll opens the topic connection that the acknowledge is then published through.
        service.getNotifsFromTopic();
        service.execute(call("Acknowledge", id, "bob"));

        // The service subscribes to the same topic it publishes on, so its own poll picks up the
        // acknowledged notification.
        JasmineEventNotification published = received(1).get(0);
        assertEquals(id, published.getId());
        // The copy on the topic already carries the stored acknowledged status.
        assertTrue(published.getStatus());
    }

    @Test
    public void topicIsLeftOnDisconnectAndAfterTheTimeout() throws Exception {
        service.getNotifsFromTopic();
        // Each connection adds one consumer, and disconnectTopic removes it.
        assertEquals(1, subscribers());
        service.disconnectTopic();
        assertEquals(0, subscribers());

        service.getNotifsFromTopic();
        assertEquals(1, subscribers());
        // No poll for 60 s: the service leaves the topic on its own
        Thread.sleep(62000L);
        // Sleeping 62 s leaves 2 s of margin past the 60 s idle limit.
        assertEquals(0, subscribers());
    }

    /**
     * Inserts a row through plain JDBC, bypassing the service, and returns the generated key.
     * Tests then use that key as the notification's id.
     */
    private static long insert(String rule, Date raised) throws Exception {
        try (Connection connection = DriverManager.getConnection(URL);
                PreparedStatement statement = connection.prepareStatement(
                        "INSERT INTO NOTIFICATION (RAISED, RULE_NAME, MESSAGE) VALUES (?, ?, ?)",
                        Statement.RETURN_GENERATED_KEYS)) {
            statement.setTimestamp(1, new Timestamp(raised.getTime()));
            statement.setString(2, rule);
            statement.setString(3, rule + " raised");
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            keys.next();
            return keys.getLong(1);
        }
    }

    private static ActionCall call(String action, long id, String user) {
        ActionCall call = new ActionCall();
        call.setName(action);
        call.setUser(user);
        call.setComment("seen");
        // The notification is read back through the facade, so the call carries the stored state
        // the way a client would send it.
        call.setNotification(facade.getEventNotification(id));
        return call;
    }

    /**
     * Reducing notifications to ids lets a single assertEquals check both order and membership.
     */
    private static List<Long> ids(List<JasmineEventNotification> notifications) {
        List<Long> ids = new ArrayList<Long>();
        for (JasmineEventNotification notification : notifications) {
            ids.add(notification.getId());
        }
        return ids;
    }

    /**
     * Polls the topic until count notifications came, for 10 s at most.
     */
    private List<JasmineEventNotification> received(int count) throws Exception {
        List<JasmineEventNotification> received = new ArrayList<JasmineEventNotification>();
        // 100 rounds of 100 ms make the 10 s bound. The loop stops early once count notifications
        // have arrived.
        for (int i = 0; i < 100 && received.size() < count; i++) {
            Thread.sleep(100L);
            // Each poll drains the manager, so results are accumulated across rounds rather than
            // replaced.
            received.addAll(service.getNotifsFromTopic());
        }
        return received;
    }

    private static int subscribers() throws Exception {
        return BrokerRegistry.getInstance().lookup("test").getDestination(TOPIC).getConsumers().size();
    }
}
