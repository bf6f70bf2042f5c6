/*
 * Stand-in for the console framework's marker of a service that its clients call remotely.
 */
package org.ow2.kerneos.core.service;

import java.io.Serializable;

public interface KerneosSimpleService extends Serializable {
}
