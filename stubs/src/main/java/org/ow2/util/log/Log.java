/*
 * Stand-in for the OW2 util logging API that the application server provides: writes through
 * java.util.logging.
 */
package org.ow2.util.log;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger whose messages take {0}-style arguments, as java.text.MessageFormat does. A trailing
 * Throwable argument is printed with the message.
 */
public class Log implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void debug(String message, Object... args) {
        log(Level.FINE, message, args);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    private void log(Level level, String message, Object... args) {
        Logger logger = Logger.getLogger(name);
        if (logger.isLoggable(level)) {
            Object last = args.length > 0 ? args[args.length - 1] : null;
            Throwable thrown = last instanceof Throwable ? (Throwable) last : null;
            logger.logp(level, name, null, MessageFormat.format(message, args), thrown);
        }
    }
}
