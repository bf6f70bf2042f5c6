/*
 * Stand-in for the console framework's marker of a service whose clients are fed through a JMS
 * destination, described by the service's properties.
 */
package org.ow2.kerneos.core.service;

public interface KerneosAsynchronousService {
}
