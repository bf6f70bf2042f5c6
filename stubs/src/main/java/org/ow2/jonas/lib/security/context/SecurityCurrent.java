/*
 * Stand-in for the application server's access to the security context of the current call.
 */
package org.ow2.jonas.lib.security.context;

/**
 * Holds the security context of the current thread: none until the host, or a test, sets one.
 */
public final class SecurityCurrent {

    private static final SecurityCurrent CURRENT = new SecurityCurrent();

    private final ThreadLocal<SecurityContext> context = new ThreadLocal<SecurityContext>();

    private SecurityCurrent() {
    }

    public static SecurityCurrent getCurrent() {
        return CURRENT;
    }

    public SecurityContext getSecurityContext() {
        return context.get();
    }

    public void setSecurityContext(SecurityContext securityContext) {
        context.set(securityContext);
    }
}
