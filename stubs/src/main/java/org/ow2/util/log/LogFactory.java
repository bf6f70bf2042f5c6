/*
 * Stand-in for the OW2 util logging API that the application server provides.
 */
package org.ow2.util.log;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
