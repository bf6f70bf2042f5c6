package org.ow2.jasmine.monitoring.eos.common.jndilocator;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Finds the objects that the application server binds in JNDI.
 */
public final class ServiceLocator {

    /**
     * Holds no state: each lookup builds a fresh InitialContext from the system environment.
     */
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * @param jndiName the name the object is bound under
     * @return the bound object
     * @throws IllegalStateException when nothing is bound under that name
     */
    public Object getRemoteObject(String jndiName) {
        try {
            // The context is left open: closing an in-memory naming context may drop its bindings
            return new InitialContext().lookup(jndiName);
        } catch (NamingException e) {
            // Unchecked, so callers need not handle NamingException; the failing name is kept in
            // the message.
            throw new IllegalStateException("Cannot find " + jndiName + " in JNDI", e);
        }
    }
}
