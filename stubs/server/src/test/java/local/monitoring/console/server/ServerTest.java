package local.monitoring.console.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Both services in their host, started as the main class starts them but without the shell. iPOJO
 * publishes an instance's services only while the instance is valid.
 */
public class ServerTest {

    private final List<String> logged = new CopyOnWriteArrayList<String>();

    private final Logger asyncServiceLogger = Logger
            .getLogger("org.ow2.jasmine.monitoring.eos.probemanager.service.AsyncService");

    @Test
    public void bothServicesArePublishedByIPojo() throws Exception {
        asyncServiceLogger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Framework framework = Server.start(false);
        try {
            ServiceTracker<Object, Object> notifications = track(framework, "KerneosSimpleService");
            Object service = notifications.waitForService(30000L);
            assertEquals("notificationService", notifications.getServiceReference().getProperty("kerneos-service-id"));
            Object settings = service.getClass().getMethod("getActions").invoke(service);
            assertEquals("#99CC99", settings.getClass().getMethod("getAckColor").invoke(settings));

            ServiceTracker<Object, Object> async = track(framework, "KerneosAsynchronousService");
            async.waitForService(30000L);
            ServiceReference<Object> reference = async.getServiceReference();
            String[] properties = {"kerneos-service-id", "asynchProbeManagerService", "kerneos-asynchronous-type",
                "java-message-service", "destination-type", "Topic", "connection-factory", "JTCF",
                "destination-jndi-name", "jasmineProbe", "acknowledge-mode", "AUTO_ACKNOWLEDGE",
                "transacted-sessions", "false"};
            for (int i = 0; i < properties.length; i += 2) {
                assertEquals(properties[i + 1], reference.getProperty(properties[i]));
            }
            assertTrue(logged.contains("Start probeManager AsyncService"));
        } finally {
            framework.stop();
            framework.waitForStop(30000L);
        }
        assertTrue(logged.contains("Stop probeManager AsyncService"));
    }

    private static ServiceTracker<Object, Object> track(Framework framework, String service) {
        ServiceTracker<Object, Object> tracker = new ServiceTracker<Object, Object>(framework.getBundleContext(),
                "org.ow2.kerneos.core.service." + service, null);
        tracker.open();
        return tracker;
    }
}
