/*
 * Typed property keys for port occupation and signal path, each as a current and a new value.
 * Their names are bare strings, without the interface-name prefix that the other key interfaces
 * use.
 */
package de.daldavik.infocable.app.data.properties;

import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.records.PortOccupy;

public interface ConnectPropertyKeys {

    DataPropertyKey<PortOccupy> PORT_OCCUPY = ()->"PORT_OCCUPY";
    DataPropertyKey<PortOccupy> NEW_PORT_OCCUPY = ()->"NEW_PORT_OCCUPY";

    DataPropertyKey<SignalPath> SIGNALPATH = ()->"SIGNALPATH";
    DataPropertyKey<SignalPath> NEW_SIGNALPATH = ()->"NEW_SIGNALPATH";

}
