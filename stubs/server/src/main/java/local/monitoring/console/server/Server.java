/*
 * Stand-in for the application server that hosts the console's services: it binds in JNDI the
 * JMS connection factory and topic (an in-VM ActiveMQ broker) and the notification database bean,
 * then starts the real host, Apache Felix with iPOJO, with the Gogo shell and both service bundles.
 */
package local.monitoring.console.server;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.ow2.jasmine.monitoring.eventswitch.beans.JasmineEventNotificationSLB;

public final class Server {

    /**
     * Packages of the class path that the bundles import.
     */
    private static final String CLASS_PATH_PACKAGES = "javax.jms;version=1.1.0,org.ow2.util.log,"
            + "org.ow2.kerneos.core.service,org.ow2.jonas.lib.security.context,org.ow2.jasmine.event.beans,"
            + "org.ow2.jasmine.monitoring.eventswitch.beans";

    private Server() {
    }

    /**
     * Starts the server and gives the Gogo prompt; the JDBC URL of the database bean is the
     * notification.jdbc.url system property, by default an H2 file beside this class's jar.
     */
    public static void main(String[] args) throws Exception {
        Framework framework = start(true);
        framework.waitForStop(0);
        System.exit(0);
    }

    /**
     * @param shell whether the Gogo shell is started
     * @return the started framework
     */
    public static Framework start(boolean shell) throws Exception {
        File target = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile();
        bind(System.getProperty("notification.jdbc.url",
                "jdbc:h2:" + new File(target, "notification").getAbsolutePath()));

        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, CLASS_PATH_PACKAGES);
        config.put(Constants.FRAMEWORK_STORAGE, new File(target, "felix-cache").getPath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();

        List<Bundle> bundles = new ArrayList<Bundle>();
        for (File file : new File(target, "bundles").listFiles()) {
            if (shell || !file.getName().startsWith("org.apache.felix.gogo.shell")) {
                bundles.add(framework.getBundleContext().installBundle(file.toURI().toString()));
            }
        }
        for (Bundle bundle : bundles) {
            bundle.start();
        }
        return framework;
    }

    /**
     * Binds what the services look up, in simple-jndi's in-memory context shared by the JVM. The
     * context is left open: closing it would drop the bindings.
     */
    private static void bind(String jdbcUrl) throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        Context context = new InitialContext();

        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
                "vm://localhost?broker.persistent=false&broker.useJmx=false");
        factory.setTrustAllPackages(true);
        context.rebind("JTCF", factory);
        context.rebind("jasmineNotification", new ActiveMQTopic("jasmineNotification"));
        context.createSubcontext("db-ejb");
        context.rebind("db-ejb/notification", new JasmineEventNotificationSLB(jdbcUrl));
    }
}
