/*
 * Stand-in for the application server's security context: the signed-in principal.
 */
package org.ow2.jonas.lib.security.context;

public class SecurityContext {

    private final String principalName;

    public SecurityContext(String principalName) {
        this.principalName = principalName;
    }

    public String getPrincipalName() {
        return principalName;
    }
}
