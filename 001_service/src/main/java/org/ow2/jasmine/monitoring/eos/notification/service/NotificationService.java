/*
 * Serves monitoring notifications to a board client from two sources: a remote database facade,
 * looked up when the object is built, and a JMS topic. The topic is connected when it is first
 * polled and is dropped by a timer once about a minute passes with no polling. Settings are parsed
 * once from an XML file on the classpath and cached by getActions. As a side effect, the parse
 * fills the maps of action classes, levels and filters that execute and filter depend on, so
 * filtering and actions only work after a successful parse. Every returned list passes through
 * filter, and execute persists an action, runs its class and, when the topic is connected,
 * broadcasts the refreshed notification. The connection, manager, timer and deadline are shared
 * across threads and guarded by synchronized(this).
 */
package org.ow2.jasmine.monitoring.eos.notification.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.ServiceProperty;
import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.event.beans.JasmineEventNotificationExecutedAction;
import org.ow2.jasmine.monitoring.eos.common.jms.JMSConnection;
import org.ow2.jasmine.monitoring.eos.common.jndilocator.ServiceLocator;
import org.ow2.jasmine.monitoring.eos.notification.actions.api.IAction;
import org.ow2.jasmine.monitoring.eos.notification.actions.exchange.ActionResult;
import org.ow2.jasmine.monitoring.eos.notification.actions.impl.AcknowledgeAction;
import org.ow2.jasmine.monitoring.eos.notification.filters.api.IFilter;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.AcknowledgeState;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.ActionCall;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.ColumnSetting;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.ExecutedAction;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.LevelSetting;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.NotificationBoardSettings;
import org.ow2.jasmine.monitoring.eos.notification.service.exchange.NotificationSetting;
import org.ow2.jasmine.monitoring.eos.notification.service.jms.JMSMessageListener;
import org.ow2.jasmine.monitoring.eos.notification.service.jms.NotificationEventManager;
import org.ow2.jasmine.monitoring.eventswitch.beans.JasmineEventNotificationSLBRemote;
import org.ow2.jonas.lib.security.context.SecurityContext;
import org.ow2.jonas.lib.security.context.SecurityCurrent;
import org.ow2.kerneos.core.service.KerneosSimpleService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * iPOJO annotations declare the class as a component, create one instance of it and register it as
 * a provided service.
 */
@Component
@Instantiate
@Provides
public class NotificationService implements KerneosSimpleService {

    /**
     * Published with the service registration so that the service can be looked up under the
     * identifier notificationService.
     */
    @ServiceProperty(name = "kerneos-service-id", value = "notificationService")
    private String id;

    /**
     * SUID.
     */
    private static final long serialVersionUID = 1L;


    private Log logger = LogFactory.getLog(this.getClass());

    //
    // Configuration file info
    //
    private static final String NOTIFICATION_CONFIG = "META-INF/notification-config.xml";

    /**
     * Resolved through the class loader only when parseSettings is called with validate set to
     * true, and getActions always passes false.
     */
    private static final String NOTIFICATION_CONFIG_XSD = "notification-config.xsd";

    //
    // JMS id for publishing
    //
    private static final String JMS_TOPIC = "jasmineNotification";

    /**
     * Used when the acknowledgeClass element's class attribute is the literal "default"; any other
     * value is taken as a class name.
     */
    private static final String DEFAULT_ACKNOWLEDGE_ACTION_CLASS = AcknowledgeAction.class.getName();

    /**
     * Taken from the name attribute of acknowledgeClass and null until settings are parsed;
     * execute marks a notification's status true when the action name equals it, and
     * isAcknowledged uses it to find who acknowledged.
     */
    private String currentAcknowledgeActionName;

    //
    // Configuration items
    //
    private Map<String, String> availableActions = new HashMap<String, String>();

    /**
     * Maps a level name to its setting, filled from the levels element; parsing throws if a notif
     * element refers to a name missing here.
     */
    private Map<String, LevelSetting> availableLevels = new HashMap<String, LevelSetting>();

    /**
     * Maps a filter class name to its reviewProcess flag, where true sends the instance to
     * alwaysProcessedFilters and false to onlyWhenLiveProcessedFilters; being keyed by class name,
     * a repeated filter element keeps only the last flag.
     */
    private Map<String, Boolean> filters = new HashMap<String, Boolean>();

    //
    // Filter lists
    //
    private List<IFilter> alwaysProcessedFilters = new ArrayList<IFilter>();

    /**
     * Skipped whenever filter runs with reviewing set to true, which is how the date-range lookup
     * calls it.
     */
    private List<IFilter> onlyWhenLiveProcessedFilters = new ArrayList<IFilter>();

    //
    // JMS management
    //
    private transient JasmineEventNotificationSLBRemote notifFacade;

    /**
     * Created lazily by resetTimer and cancelled and nulled by disconnectTopic, so while calls
     * hold the lock at most one timer is running.
     */
    private transient Timer timer = null;

    /**
     * Epoch millis after which DisconnectTask drops the topic; 0 means no deadline is pending, and
     * readObject restarts the timer only for a positive value.
     */
    private long disconnectTime = 0L;

    /**
     * The deadline is checked once per second, so a disconnect can happen up to one interval after
     * the deadline passes.
     */
    private static final long JMS_CHECK_INTERVAL = 1000L;

    /**
     * Example: a reset at t=0 sets the deadline to 60000; checks run at 1000, 2000 and so on, the
     * test is strictly greater, so the disconnect happens at the 61000 check.
     */
    private static final long JMS_TIMEOUT = 60000L;

    /**
     * Null means there is no subscription; getNotifsFromTopic uses this to choose between
     * connecting and only extending the deadline.
     */
    private JMSConnection connection = null;

    /**
     * Buffers messages delivered by the listener; a new manager replaces it on each connect and it
     * is nulled on disconnect, so messages held by an earlier manager are not returned by later
     * polls.
     */
    private NotificationEventManager manager = null;

    //
    // Default board settings
    //
    private NotificationBoardSettings _settings = null;

    /**
     * Looks up the remote notification facade through ServiceLocator under db-ejb/notification;
     * readObject repeats the same lookup.
     */
    public NotificationService() {
        notifFacade = (JasmineEventNotificationSLBRemote) ServiceLocator.getInstance().getRemoteObject(
                "db-ejb/notification");
    }

    /**
     * Drops any topic connection first, then loads settings through getActions, which also
     * triggers the one-time parse that sets up the filters used below.
     */
    public List<JasmineEventNotification> getNotifsFromDB() throws Exception {

        disconnectTopic();
        logger.debug("Getting notifications from DB");
        // Results from the several queries are merged in a set ordered by NotificationComparator,
        // so entries that the comparator treats as equal appear only once.
        Set<JasmineEventNotification> notifications = new TreeSet<JasmineEventNotification>(new NotificationComparator());

        NotificationBoardSettings settings = getActions();

        // An absent or empty settings list, for example a notifs block whose first child is All,
        // means every notification is fetched with no rule restriction.
        if (settings.getActionsList() == null || settings.getActionsList().size() == 0) {
            notifications.addAll(notifFacade.getAllNotifications());
        } else {
            // Both values end up as those of the last setting, including settings without a rule,
            // because they are read before the skip; parsing gives every setting the same hours
            // and acknowledge name.
            int keepDisplayed = -1;
            String acknowledgeActionName = null;
            List<String> synchronizedRules = new ArrayList<String>();
            List<String> nonSynchronizedRules = new ArrayList<String>();
            for (NotificationSetting setting : settings.getActionsList()) {
                keepDisplayed = setting.getKeepDisplayed();
                acknowledgeActionName = setting.getAcknowledgeActionName();

                // Settings with a null or empty rule add no query.
                if (setting.getRule() == null || setting.getRule().length() <= 0) {
                    continue;
                }
                if (setting.isSynchronize()) {
                    synchronizedRules.add(setting.getRule());
                } else {
                    nonSynchronizedRules.add(setting.getRule());
                }
            }

            if (synchronizedRules.size() > 0) {
                String[] synchronizedRulesArray = new String[synchronizedRules.size()];
                synchronizedRules.toArray(synchronizedRulesArray);
                // Synchronized rules are queried together with the acknowledge action name, and
                // non-synchronized rules are queried below with null in its place.
                notifications.addAll(notifFacade.getEventNotifications(keepDisplayed, acknowledgeActionName,
                        synchronizedRulesArray));
            }

            if (nonSynchronizedRules.size() > 0) {
                String[] nonSynchronizedRulesArray = new String[nonSynchronizedRules.size()];
                nonSynchronizedRules.toArray(nonSynchronizedRulesArray);
                notifications.addAll(notifFacade.getEventNotifications(keepDisplayed, null, nonSynchronizedRulesArray));
            }
        }

        logger.debug("Obtained notifications from DB: {0} notifications", notifications.size());

        List<JasmineEventNotification> result = new ArrayList<JasmineEventNotification>();
        for (JasmineEventNotification notification : notifications) {
            // Live mode: both the always and the live-only filters apply.
            if (filter(notification, false)) {
                result.add(notification);
            }
        }

        logger.debug("Filtered notifications obtained from DB: {0} left", result.size());

        return result;
    }

    
    /**
     * Method that browse the DB for the notifications between two specified
     * date
     * 
     * @param dateFrom
     *            The beginning of the period of research
     * @param dateTo
     *            The end of the period of research
     * 
     * @return Return the list of notifications received from the database for a
     *         specified period of time.
     */
	public List<JasmineEventNotification> getNotifsFromDBFromTo(Date dateFrom, Date dateTo) throws Exception {

		// Drops the topic as getNotifsFromDB does; results keep the facade's order with no
		// merging, and a null result from the facade yields an empty list.
		disconnectTopic();

		logger.debug(
				"Getting notification from Data Base from date {0} to date {1}.",
				dateFrom, dateTo);

		// Create the list for the notifications
		List<JasmineEventNotification> notifList = notifFacade.getEventNotifications(dateFrom, dateTo);

		List<JasmineEventNotification> result = new ArrayList<JasmineEventNotification>();
		if (notifList != null) {
			for (JasmineEventNotification notification : notifList) {
				// Review mode: only filters flagged reviewProcess apply.
				if (filter(notification, true)) {
					result.add(notification);
				}
			}
		}

		return result;
	}


    /**
     * Connects on the first poll or after a disconnect; otherwise it pushes the inactivity
     * deadline back by JMS_TIMEOUT.
     */
    public List<JasmineEventNotification> getNotifsFromTopic() throws Exception {

        logger.debug("Getting notification from JMS Topic");

        NotificationEventManager currentManager;
        synchronized (this) {
            // The Connection is not initialized
            if (connection == null) {
                connectTopic();
            } else {
                resetTimer();
            }
            // Captured under the lock because the timer thread can null the field through
            // disconnectTopic at any moment; the local reference lets the read below proceed on
            // the manager that was current.
            currentManager = manager;
        }

        // Create the list for the notifications
        List<JasmineEventNotification> list = new ArrayList<JasmineEventNotification>();

        // Filling the list with the broadcasted notifications
        list.addAll(currentManager.getAll());

        logger.debug("Received {0} notifications.", list.size());

        List<JasmineEventNotification> result = new ArrayList<JasmineEventNotification>();
        for (JasmineEventNotification notification : list) {
            if (filter(notification, false)) {
                result.add(notification);
            }
        }

        return result;
    }

    /**
     * Each call builds a fresh manager and connection; the field is assigned only after connect
     * returns, so a failed connect leaves connection as it was.
     */
    public void connectTopic() throws Exception {

        logger.debug("Connecting to the JMS topic...");

        synchronized (this) {

            // Instantiating the manager for further use
            manager = new NotificationEventManager();
            JMSConnection newConnection = new JMSConnection(manager);

            //
            // The disconnect time is updated before the connection is made
            //
    		resetTimer();
            newConnection.connect(JMS_TOPIC, new JMSMessageListener(manager));
            connection = newConnection;
        }

        logger.debug("Connected to the JMS topic");

    }

	/**
	 * With no connection, only the deadline and timer are cleared; with one, the manager and any
	 * messages it buffered are released too.
	 */
	public void disconnectTopic() throws Exception {

		logger.debug("Disconnecting from the JMS topic...");

		synchronized (this) {
			if (connection != null) {
				connection.disconnect();
				connection = null;
				manager = null;
			}

			disconnectTime = 0L;
			if (timer != null) {
				// When this runs from DisconnectTask on the timer's own thread, cancelling from
				// inside the running task is allowed by java.util.Timer and simply ends the
				// schedule.
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}

		logger.debug("Disconnected from the JMS topic");
	}
	
	/**
	 * Sets the deadline to now plus 60000 ms and starts the checking timer only if none exists, so
	 * repeated polls do not create more timers.
	 */
	private void resetTimer() {
		// The timer must be reset because there's activity
		synchronized (this) {
			disconnectTime = System.currentTimeMillis() + JMS_TIMEOUT;
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new DisconnectTask(), JMS_CHECK_INTERVAL, JMS_CHECK_INTERVAL);
			}
		}
	}
	
    /**
     * Runs on the timer thread every JMS_CHECK_INTERVAL and disconnects once the clock has passed
     * the deadline.
     */
    class DisconnectTask extends TimerTask {

		@Override
		public void run() {
			try {
				// check if the timely disconnection has to be made
				if (System.currentTimeMillis() > disconnectTime) {
					disconnectTopic();
				}
			} catch (Throwable t) {
				// Catching Throwable keeps an exception from escaping run, since an uncaught
				// exception there would end the Timer thread and stop later checks.
				logger.error("Failed disconnecting from JMS topic", t);
			}
		}

    }
    
    /**
     * Combines filters with a non-short-circuit AND, so every filter is called even after one has
     * rejected; with empty lists, for example before any settings are parsed, every notification
     * passes.
     */
    private boolean filter(JasmineEventNotification notification, boolean reviewing) {
        boolean result = true;

        // Filters applied at any time
        for (IFilter filter : this.alwaysProcessedFilters) {
            result &= filter.filter(notification);
        }

        // Filters only applied when not reviewing the notifications
        if (!reviewing) {
            for (IFilter filter : this.onlyWhenLiveProcessedFilters) {
                result &= filter.filter(notification);
            }
        }

        return result;
    }

    /**
     * Filter classes are loaded by name and need a public no-argument constructor; the lists are
     * appended to without being cleared.
     */
    @SuppressWarnings("unchecked")
    private void initializeFilters() throws Exception {
        logger.debug("Initialize filters");
        Set<String> filtersSet = filters.keySet();

        for (String className : filtersSet) {

            Class<?> filterClass = Class.forName(className);
            Constructor<?> filterConstructor = filterClass.getConstructor();
            IFilter filter = (IFilter) filterConstructor.newInstance();
            if (this.filters.get(className)) {
                logger.debug("Add {0} to the alwaysExecutedFilter list", className);
                this.alwaysProcessedFilters.add(filter);
            } else {
                logger.debug("Add {0} to the onlyWhenLiveProcessedFilters list", className);
                this.onlyWhenLiveProcessedFilters.add(filter);
            }
        }
    }

    /**
     * Parses lazily and caches only on success, so a failed parse is logged, rethrown and tried
     * again on the next call; a missing config file yields empty settings, which are cached.
     */
    public synchronized NotificationBoardSettings getActions() throws Exception {
        if (_settings == null) {
            try {
                _settings = parseSettings(false);
            } catch (Exception e) {
                logger.error("Could not parse notification-config.xml: ", e);
                throw e;
            }
        }

        return _settings;
    }

    /**
     * Besides building the returned settings, this fills availableActions, availableLevels,
     * filters and the filter lists held by the service.
     */
    private NotificationBoardSettings parseSettings(boolean validate) throws Exception {
        NotificationBoardSettings settings = new NotificationBoardSettings();

        Document doc = null;
        InputStream resource = null;

        ClassLoader cl = this.getClass().getClassLoader();

        // Find config file
        resource = cl.getResourceAsStream(NOTIFICATION_CONFIG);

        if (resource != null) {
            logger.debug("Loading the notification XML file: ", NOTIFICATION_CONFIG);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            try {
                doc = documentBuilder.parse(resource);
            } finally {
                resource.close();
            }
        }
        if (doc == null) {
            logger.error("Nothing has been parsed for : ", NOTIFICATION_CONFIG);
            // Stop processing in that case because getting a valid doc is a requirement 
            // for calling the normalize() method afterwards
            return settings;
        }

        // Only syntax was checked so far; with validation on, schema violations are wrapped in an
        // Exception that names the config file.
        if (validate) {
            // Validates the XML config file
            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Source schemaFile = new StreamSource(cl.getResource(NOTIFICATION_CONFIG_XSD).openStream());
            Schema schema = factory.newSchema(schemaFile);
            Validator validator = schema.newValidator();
            try {
                validator.validate(new DOMSource(doc));
            } catch (SAXException e) {
                throw new Exception("The configuration file " + NOTIFICATION_CONFIG
                        + " is not well formed. Please refer to the XML Schema.", e);
            }
        }

        doc.getDocumentElement().normalize();

        //
        // Parsing acknowledge class and name
        //
        Node acknowledgeClass = (doc.getElementsByTagName("acknowledgeClass")).item(0);
        // Only the first acknowledgeClass element is read, and it must carry class, name and color
        // attributes.
        String ackClassSet = acknowledgeClass.getAttributes().getNamedItem("class").getTextContent();
        currentAcknowledgeActionName = acknowledgeClass.getAttributes().getNamedItem("name").getTextContent();

        if ("default".equals(ackClassSet)) {
            // Registered under the acknowledge name so that execute can resolve that name to a
            // class like any other action.
            this.availableActions.put(this.currentAcknowledgeActionName, DEFAULT_ACKNOWLEDGE_ACTION_CLASS);
        } else {
            this.availableActions.put(this.currentAcknowledgeActionName, ackClassSet);
        }

        settings.setAckColor(acknowledgeClass.getAttributes().getNamedItem("color").getTextContent());

        //
        // Parsing keepDisplayed tag
        //
        Node keepDisplayed = (doc.getElementsByTagName("keepDisplayed")).item(0);
        // Kept as text and parsed with Integer.valueOf for each notif, so a non-numeric value
        // fails only if at least one notif element exists.
        String numberOfHours = keepDisplayed.getAttributes().getNamedItem("hours").getTextContent();

        //
        // Parsing level tag
        //

        Node levels = (doc.getElementsByTagName("levels")).item(0);
        // Only direct children named level are used, which skips whitespace text nodes; a repeated
        // name overwrites the earlier entry.
        NodeList levelList = levels.getChildNodes();
        for (int i = 0; i < levelList.getLength(); i++) {
            Node level = levelList.item(i);
            if ("level".equals(level.getNodeName())) {
                LevelSetting levelSetting = new LevelSetting();
                String name = level.getAttributes().getNamedItem("name").getTextContent();
                String color = level.getAttributes().getNamedItem("color").getTextContent();
                levelSetting.setLevel(name);
                levelSetting.setColor(color);

                logger.debug("name : {0}", name);
                logger.debug("color : {0}", color);
                this.availableLevels.put(levelSetting.getLevel(), levelSetting);
            }

        }

        //
        // Parsing view tag
        //
        List<NotificationSetting> notifList = new ArrayList<NotificationSetting>();
        // getElementsByTagName searches the whole document, so levels are known before any notif
        // is read whatever the element order, and all notifs blocks feed one list.
        NodeList listOfEntries = doc.getElementsByTagName("notifs");
        for (int j = 0; j < listOfEntries.getLength(); j++) {
            Node notifs = listOfEntries.item(j);

            logger.debug("<notifs> node name : {0}", notifs.getNodeName());

            NodeList allNotifs = notifs.getChildNodes();

            for (int k = 0; k < allNotifs.getLength(); k++) {
                Node notif = allNotifs.item(k);

                logger.debug("<notif> node name : {0}", notif.getNodeName());

                // All ends the current notifs block: <notif rule="a"/><All/><notif rule="b"/>
                // yields a setting only for a; the list set here is set again after the loop
                // anyway.
                if ("All".equals(notif.getNodeName())) {

                    logger.debug("Getting all the notifications ... No levels will be associated then.");
                    settings.setActionsList(notifList);

                    break;
                } else {
                    if (!"notif".equals(notif.getNodeName())) {
                        continue;
                    }
                    NotificationSetting actionBinding = new NotificationSetting();
                    actionBinding.setRule(notif.getAttributes().getNamedItem("rule").getTextContent());

                    //
                    // COmputing event duration
                    //
                    actionBinding.setKeepDisplayed(Integer.valueOf(numberOfHours));


                    // The level attribute is optional, but an undefined name aborts the whole
                    // parse, so getActions throws.
                    Node levelNode = notif.getAttributes().getNamedItem("level");
                    if (levelNode != null) {
                        LevelSetting setting = null;
                        if (this.availableLevels.get(levelNode.getTextContent()) != null) {
                            setting = this.availableLevels.get(levelNode.getTextContent());
                            actionBinding.setLevel(setting);
                        } else {
                            throw new Exception("Level " + levelNode.getTextContent()
                                    + " not defined in the <levels> tag");
                        }
                    }

                    // The synchronized attribute is required; Boolean.valueOf gives true only for
                    // "true" in any letter case.
                    boolean synch = Boolean.valueOf(notif.getAttributes().getNamedItem("synchronized").getTextContent());
                    actionBinding.setSynchronize(synch);

                    actionBinding.setAcknowledgeActionName(this.currentAcknowledgeActionName);

                    NodeList allActions = notif.getChildNodes();
                    for (int m = 0; m < allActions.getLength(); m++) {
                        Node actions = allActions.item(m);
                        logger.debug("<actions> node name : {0}", actions.getNodeName());
                        if (!"actions".equals(actions.getNodeName())) {
                            continue;
                        }
                        NodeList allAction = actions.getChildNodes();

                        for (int l = 0; l < allAction.getLength(); l++) {
                            Node action = allAction.item(l);

                            logger.debug("<action> node name : {0}", action.getNodeName());

                            if (!"action".equals(action.getNodeName())) {
                                continue;
                            }

                            String actionName = action.getAttributes().getNamedItem("name").getTextContent();

                            actionBinding.addAction(actionName);

                            // The first className seen for a name wins, and an action sharing the
                            // acknowledge name keeps the acknowledgeClass mapping.
                            if (!this.availableActions.containsKey(actionName)) {
                                this.availableActions.put(actionName,
                                        action.getAttributes().getNamedItem("className").getTextContent());
                            }
                        }
                    }

                    logger.debug("number of actions in the binding object : {0}",
                            actionBinding.getAction().size());

                    notifList.add(actionBinding);
                }
            }
        }
        settings.setActionsList(notifList);

        //
        // Parsing columns tag
        //
        Node displayedColumnsNode = (doc.getElementsByTagName("displayedColumns")).item(0);
        List<ColumnSetting> colList = new ArrayList<ColumnSetting>();
        NodeList columnList = displayedColumnsNode.getChildNodes();

        for (int i = 0; i < columnList.getLength(); i++) {
            // A setting is built for each child node, but only column elements are filled and
            // added; id, dataField and displayed are required.
            ColumnSetting columnSetting = new ColumnSetting();

            Node column = columnList.item(i);
            String id = "";
            String dataField = "";
            String displayed = "";
            String headerText = "";

            if ("column".equals(column.getNodeName())) {

                id = column.getAttributes().getNamedItem("id").getTextContent();
                dataField = column.getAttributes().getNamedItem("dataField").getTextContent();
                displayed = column.getAttributes().getNamedItem("displayed").getTextContent();

                if (column.getAttributes().getNamedItem("headerText") != null) {
                    headerText = column.getAttributes().getNamedItem("headerText").getTextContent();
                    columnSetting.setHeaderText(headerText);
                } else {
                    // Example: <column id="rule" dataField="r" displayed="true"/> gets the header
                    // text rule.
                    columnSetting.setHeaderText(id);
                }

                columnSetting.setId(id);
                columnSetting.setDataField(dataField);
                columnSetting.setDisplayed(displayed);

                colList.add(columnSetting);
            }
        }
        settings.setColumnsList(colList);

        //
        // Parsing filters tag
        //
        Node filtersNode = (doc.getElementsByTagName("filters")).item(0);
        // The first filters element must exist; each filter needs class and reviewProcess
        // attributes.
        NodeList filterList = filtersNode.getChildNodes();
        for (int i = 0; i < filterList.getLength(); i++) {
            Node filter = filterList.item(i);
            if ("filter".equals(filter.getNodeName())) {

                String className = filter.getAttributes().getNamedItem("class").getTextContent();

                Boolean reviewProcessed = Boolean.valueOf(filter.getAttributes().getNamedItem("reviewProcess").getTextContent());

                logger.debug("reviewProcess {0}", reviewProcessed);
                this.filters.put(className, reviewProcessed);

            }
        }

        // Filter instances are created only after the whole file has been read, so any parse
        // exception above leaves the filter lists unchanged.
        initializeFilters();

        return settings;
    }

    /**
     * Order matters: the acknowledge status is persisted first, then the executed-action record,
     * then the action class runs, and the notification is re-read last so the returned and
     * broadcast copy shows those changes.
     */
    public ExecutedAction execute(ActionCall action) throws Exception {
        try {
            String actionName = action.getName();
            String actionClassName = this.availableActions.get(actionName);
            if (actionName == null || actionClassName == null) {
                // The name must match a configured action; without a parse the map is empty and
                // every call fails here.
                throw new IllegalArgumentException("Unknown action: name " + actionName + ", class " + actionClassName);
            }
            if (actionName.equals(this.currentAcknowledgeActionName)) {
                logger
                        .debug("Update notification {0} to the acknowledged state", action.getNotification().getId());

                // The notification is persisted with a status == true
                this.notifFacade.updateNotificationStatus(action.getNotification().getId(), true);
            }

            // The action is recorded under the authenticated principal when there is one
            String user = getLoggedUser();
            // Falls back to the user name supplied by the caller when no principal is bound to the
            // current security context.
            if (user == null) {
                user = action.getUser();
            }

            // The action is actually saved in order to persist the information
            JasmineEventNotificationExecutedAction actionToSave = new JasmineEventNotificationExecutedAction(action
                    .getComment(), actionName, new Date(), user);
            this.notifFacade.saveExecutedAction(action.getNotification().getId(), actionToSave);

            logger.debug("Action name : {0} , id : {1} .\n\tThe associated class is : {2}", actionName, action
                    .getNotification().getId(), actionClassName);

            // A new action instance is made for each call from its configured class, which needs a
            // public no-argument constructor.
            Class<?> actionClass = Class.forName(actionClassName);
            Constructor<?> actionConstructor = actionClass.getConstructor();
            IAction actionInstance = (IAction) actionConstructor.newInstance();

            logger.debug("Executing the following action : {0}", actionInstance.getName());
            ActionResult actionResult = actionInstance.execute(action.getNotification());
            // The result carries the configured action name, not the instance's own getName value.
            actionResult.setName(actionName);

            // Retrieve the updated notification from the DB
            JasmineEventNotification updatedNotification = this.notifFacade.getEventNotification(action
                    .getNotification().getId());
            ExecutedAction executedAction = new ExecutedAction();
            executedAction.setActionResult(actionResult);
            executedAction.setUser(user);

            executedAction.setNotification(updatedNotification);

            // Sending under the same lock as disconnectTopic keeps the connection from being
            // nulled in the middle of a send; with no topic connection, nothing is broadcast.
            synchronized (this) {
                if (connection != null) {
                    // Broadcast the status to all clients
                    connection.sendObjectMessage(updatedNotification);
                }
            }

            return executedAction;
        } catch (Exception e) {
            logger.error("Failed executing action", e);
            // Every failure is logged here and rethrown unchanged to the caller.
            throw e;
        }
    }

    /**
     * Reads the notification fresh from the facade rather than trusting the client copy, and
     * reports its status together with the current principal.
     */
    public AcknowledgeState isAcknowledged(JasmineEventNotification notification) {

        // Get the logged user
        String loggedUser = getLoggedUser();

        logger.debug("logged user : {0}", loggedUser);

        logger.debug("Checking notification {0} from rule {1}", notification.getId(), notification.getRule());

        JasmineEventNotification notif = notifFacade.getEventNotification(notification.getId());

        AcknowledgeState ackState = null;
        if (notif.getStatus()) {
            // Nobody is named unless an action of the acknowledge name was recorded
            ackState = new AcknowledgeState(notif.getStatus(), "", notif);
            // The loop does not stop at a match, so with acknowledgments by u1 and then u2 in list
            // order, u2 is reported.
            for (JasmineEventNotificationExecutedAction action : notif.getActions()) {
                if (action.getAction().equals(currentAcknowledgeActionName)) {
                    ackState = new AcknowledgeState(notif.getStatus(), action.getUser(), notif);
                }
            }
        } else {
            ackState = new AcknowledgeState(notif.getStatus(), "", notif);
        }
        ackState.setLoggedUser(loggedUser);

        logger.debug("Notification {0} checked with status {1}.", ackState.getNotification().getId(), ackState
                .getState());

        return ackState;
    }

    /**
     * Returns null when no SecurityCurrent or no security context is available, which is why
     * execute falls back to the caller-supplied name.
     */
    public String getLoggedUser() {
        String loggedUser = null;

        SecurityCurrent securityCurrent = SecurityCurrent.getCurrent();
        if (securityCurrent != null) {
            SecurityContext securityContext = securityCurrent.getSecurityContext();
            if (securityContext != null) {
                loggedUser = securityContext.getPrincipalName();
            }
        }

        return loggedUser;
    }

    /**
     * The transient facade and timer are not restored by default deserialization, so the facade is
     * looked up again and, if a deadline was pending, the timer restarts with a fresh 60 s
     * deadline.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {

        // default deserialization
        in.defaultReadObject();

        // refresh the reference to facade
        notifFacade = (JasmineEventNotificationSLBRemote) ServiceLocator.getInstance().getRemoteObject(
                "db-ejb/notification");

        if (disconnectTime > 0L) {
        	resetTimer();
        }

    }

}
