/*
 * Reacts to completed data changes that carry SignalPath objects. Deleted paths are removed
 * through the ConnectFactory of the connection module's database. Updated ones are flagged with
 * setzeGueltig(false), and the relations held on the object are reset.
 */
package de.daldavik.infocable.modules.connections.signalpaths;

import de.daldavik.core.app.data.DataChangeEvent;
import de.daldavik.core.app.data.DataClient;
import de.daldavik.core.app.data.records.DataChangeProgress;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.factory.ConnectFactory;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;

import java.util.Collection;
import java.util.function.Predicate;

public class SignalpathDataClient implements DataClient<IfcaData> {

    @Override
    public void dataIsChanging(DataChangeEvent<IfcaData> dataChangeEvent) {
        // Only the Changed progress is handled; any other progress value of the event is ignored.
        if (dataChangeEvent.getProgress() == DataChangeProgress.Changed) {
            // Restricts the event's items to those whose payload is a SignalPath, so the casts
            // below cannot fail.
            Predicate<IfcaData> predicate = d -> d.getData() instanceof SignalPath;
            connectionChanged(dataChangeEvent.getData(predicate));
        }
    }

    private void connectionChanged(Collection<IfcaData> swgData) {
        
        swgData.stream()
                .forEach(data -> {
                    // Items in any state other than Deleted or Updated are skipped.
                    if (data.getCurrentDataState() == DataState.Deleted) {
                        deleteSignalpath((SignalPath)data.getData());
                    } else if(data.getCurrentDataState() == DataState.Updated) {
                        updateSignalpath((SignalPath)data.getData());
                    }
                });
    }

    private void deleteSignalpath(SignalPath sp) {
        ConnectionSupport support = ConnectionModule.getInstance().getConnectionSupport();
        ConnectFactory cf = ConnectFactory.getFactory(support.getDatabase(), ConnectFactory.class);
        cf.removeSignalPath(sp.getId());
    }
    
    private void updateSignalpath(SignalPath sp) {
        sp.setzeGueltig(false);
        // Clears the children, parent, Ppvs and phone instances held by the path object rather
        // than removing the path.
        sp.resetChildren();
        sp.resetParent();
        sp.resetPpvs();
        sp.resetPhoneInstances();
    }
}
