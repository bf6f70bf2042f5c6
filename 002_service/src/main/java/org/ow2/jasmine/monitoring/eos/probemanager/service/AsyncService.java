/*
 * Publishes a Kerneos asynchronous service whose service properties describe a JMS topic
 * destination for probe manager messages, and whose validate and invalidate callbacks only log.
 * Each property field has a boolean flag set from the instance manager's registered field names.
 * When a flag is set, the field's getter and setter go through onGet and onSet; otherwise they
 * read or write the field directly. The start and stop wrappers report entry, exit and errors to
 * the manager only when it registered those method names. The public constructor passes no
 * manager, so every flag stays false and all access goes straight to the fields.
 */
package org.ow2.jasmine.monitoring.eos.probemanager.service;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Invalidate;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.ServiceProperty;
import org.apache.felix.ipojo.annotations.Validate;
import org.ow2.kerneos.core.service.KerneosAsynchronousService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * The container declares this class as a component type, creates an instance of it and registers
 * it under the interfaces it implements.
 */
@Component
@Instantiate
@Provides
public class AsyncService
implements KerneosAsynchronousService, Pojo {

    private static final Log logger = LogFactory.getLog(AsyncService.class);

    /**
     * Together the seven properties describe the destination: a topic under the JNDI name
     * "jasmineProbe", reached through the "JTCF" connection factory, with auto-acknowledged,
     * non-transacted sessions.
     */
    @ServiceProperty(name = "kerneos-service-id", value = "asynchProbeManagerService")
    private String id;

    @ServiceProperty(name = "kerneos-asynchronous-type", value = "java-message-service")
    private String type;

    @ServiceProperty(name = "destination-type", value = "Topic")
    private String destinationType;

    @ServiceProperty(name = "connection-factory", value = "JTCF")
    private String connectionFactory;

    @ServiceProperty(name = "destination-jndi-name", value = "jasmineProbe")
    private String destinationJndiName;

    @ServiceProperty(name = "acknowledge-mode", value = "AUTO_ACKNOWLEDGE")
    private String acknowledgeMode;

    @ServiceProperty(name = "transacted-sessions", value = "false")
    private String transactedSessions;

    /**
     * Called when the instance becomes valid; when the manager registered "start", it is reached
     * through start() so the manager sees the call.
     */
    @Validate
    private void __start() {
        logger.info("Start probeManager AsyncService");

    }

    @Invalidate
    private void __stop() {
        logger.info("Stop probeManager AsyncService");

    }

    // Field accessors delegate to the instance manager when it manages the field.
    String __getid() {
        // The value comes from the manager rather than the field, so a property value the manager
        // holds wins over the field's own value; the cast assumes a String.
        if (__Fid) {
            return (String) __IM.onGet(this, "id");
        } else {
            return id;
        }
    }

    void __setid(String id) {
        // In this branch the write goes only to the manager and the Java field keeps its old
        // value.
        if (__Fid) {
            __IM.onSet(this, "id", id);
        } else {
            this.id = id;
        }
    }

    String __gettype() {
        if (__Ftype) {
            return (String) __IM.onGet(this, "type");
        } else {
            return type;
        }
    }

    void __settype(String type) {
        if (__Ftype) {
            __IM.onSet(this, "type", type);
        } else {
            this.type = type;
        }
    }

    String __getdestinationType() {
        if (__FdestinationType) {
            return (String) __IM.onGet(this, "destinationType");
        } else {
            return destinationType;
        }
    }

    void __setdestinationType(String destinationType) {
        if (__FdestinationType) {
            __IM.onSet(this, "destinationType", destinationType);
        } else {
            this.destinationType = destinationType;
        }
    }

    String __getconnectionFactory() {
        if (__FconnectionFactory) {
            return (String) __IM.onGet(this, "connectionFactory");
        } else {
            return connectionFactory;
        }
    }

    void __setconnectionFactory(String connectionFactory) {
        if (__FconnectionFactory) {
            __IM.onSet(this, "connectionFactory", connectionFactory);
        } else {
            this.connectionFactory = connectionFactory;
        }
    }

    String __getdestinationJndiName() {
        if (__FdestinationJndiName) {
            return (String) __IM.onGet(this, "destinationJndiName");
        } else {
            return destinationJndiName;
        }
    }

    void __setdestinationJndiName(String destinationJndiName) {
        if (__FdestinationJndiName) {
            __IM.onSet(this, "destinationJndiName", destinationJndiName);
        } else {
            this.destinationJndiName = destinationJndiName;
        }
    }

    String __getacknowledgeMode() {
        if (__FacknowledgeMode) {
            return (String) __IM.onGet(this, "acknowledgeMode");
        } else {
            return acknowledgeMode;
        }
    }

    void __setacknowledgeMode(String acknowledgeMode) {
        if (__FacknowledgeMode) {
            __IM.onSet(this, "acknowledgeMode", acknowledgeMode);
        } else {
            this.acknowledgeMode = acknowledgeMode;
        }
    }

    String __gettransactedSessions() {
        if (__FtransactedSessions) {
            return (String) __IM.onGet(this, "transactedSessions");
        } else {
            return transactedSessions;
        }
    }

    void __settransactedSessions(String transactedSessions) {
        if (__FtransactedSessions) {
            __IM.onSet(this, "transactedSessions", transactedSessions);
        } else {
            this.transactedSessions = transactedSessions;
        }
    }

    /**
     * All flags default to false and only _setInstanceManager sets them, so they never change
     * after construction.
     */
    private boolean __Fid;
    private boolean __Ftype;
    private boolean __FdestinationType;
    private boolean __FconnectionFactory;
    private boolean __FdestinationJndiName;
    private boolean __FacknowledgeMode;
    private boolean __FtransactedSessions;

    /**
     * Null when the public constructor was used; every accessor reaches it only after checking a
     * flag that could only be true if it was set.
     */
    private InstanceManager __IM;


    /**
     * Passing null makes _setInstanceManager return at once, leaving the object as a plain one
     * with no interception.
     */
    public AsyncService() {
        this(null);
    }

    private AsyncService(InstanceManager impl) {
        super();
        _setInstanceManager(impl);
    }

    /**
     * True only when the manager registered a method named "start".
     */
    private boolean __Mstart;
    
    private void start() {
    	// Without registration __start runs with no onEntry or onExit notice.
    	if (!__Mstart) {
           __start();
        } else {
            try {
                __IM.onEntry(this, "start", new Object[] {  });
                __start();
                __IM.onExit(this, "start", null);
            } catch (Throwable e) {
                __IM.onError(this, "start", e);
                throw e;
            }
        }
    }

    private boolean __Mstop;
    
    private void stop() {
        // Same pattern as start(), driven by the "stop" registration.
        if (!__Mstop) {
            __stop();
        } else {
            try {
                __IM.onEntry(this, "stop", new Object[] {  });
                __stop();
                __IM.onExit(this, "stop", null);
            } catch (Throwable e) {
                __IM.onError(this, "stop", e);
                throw e;
            }
        }
    }

    public ComponentInstance getComponentInstance() {
        // Returns null when no manager was supplied.
        return __IM;
    }

    private void _setInstanceManager(InstanceManager im) {
        if (im == null) {
            return;
        }
        __IM = im;
        // Names are matched against the exact Java field names, so renaming a field without
        // changing its string here leaves its flag false and bypasses the manager.
        Set regFields = __IM.getRegistredFields();
        // A null set leaves every field flag false.
        if (regFields != null) {
            if (regFields.contains("id")) {
                __Fid = true;
            }
            if (regFields.contains("connectionFactory")) {
                __FconnectionFactory = true;
            }
            if (regFields.contains("destinationJndiName")) {
                __FdestinationJndiName = true;
            }
            if (regFields.contains("destinationType")) {
                __FdestinationType = true;
            }
            if (regFields.contains("acknowledgeMode")) {
                __FacknowledgeMode = true;
            }
            if (regFields.contains("type")) {
                __Ftype = true;
            }
            if (regFields.contains("transactedSessions")) {
                __FtransactedSessions = true;
            }
        }
        // Method names are matched the same way; only "start" and "stop" are checked.
        Set regMeths = __IM.getRegistredMethods();
        if (regMeths != null) {
            if (regMeths.contains("start")) {
                __Mstart = true;
            }
            if (regMeths.contains("stop")) {
            	__Mstop = true;
            }
        }
    }

}
