/*
 * Names a resource key and a JOptionPane message type, -1 by default.
 */
package de.daldavik.infocable.geom.app.exception;

@FunctionalInterface
public interface IfcaExceptionType {

	IfcaExceptionType NULL = () -> null;

	String getResourceKey();

	default int getMessageType() {
		return -1;
	}
}
