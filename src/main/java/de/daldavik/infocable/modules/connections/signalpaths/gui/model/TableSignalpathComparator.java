/*
 * Orders signal-path table rows by four keys, each used only when the earlier keys tie. The first
 * key is the patch port, compared by portComparator. The second puts rows listed under the patch
 * port's own port first, then compares signal path ports by portComparator. The third puts
 * existing rows before additional ones and orders two existing rows by existingComparator. The
 * last orders two additional rows by additionalSPComparator.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui.model;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath.AdditionalTableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath.ExistingTableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;

import java.util.Comparator;

public class TableSignalpathComparator implements Comparator<TableSignalpath> {

    private Comparator<PortInstance> portComparator;

    private Comparator<ExistingSignalpath> existingComparator;
    private Comparator<RenameableSignalpath> additionalSPComparator;

    public TableSignalpathComparator(Comparator<PortInstance> portComparator, Comparator<ExistingSignalpath> existingComparator,
                                     Comparator<RenameableSignalpath> additionalSPComparator) {
        this.portComparator = portComparator;
        this.existingComparator = existingComparator;
        this.additionalSPComparator = additionalSPComparator;
    }

    @Override
    public int compare(TableSignalpath o1, TableSignalpath o2) {

        // Rows for different patch ports are ordered purely by portComparator; the later keys
        // never mix rows across patch ports.
        int comp = portComparator.compare(o1.getPatchPort().getPort(), o2.getPatchPort().getPort());
        if (comp == 0) {

            comp = compareSignalpathPorts(o1, o2);
            if (comp == 0) {

                comp = compareExistingSignalpaths(o1, o2);
                if (comp == 0) {

                    comp = compareAdditionalSignalpaths(o1, o2);
                }

            }

        }
        return comp;
    }

    private int compareSignalpathPorts(TableSignalpath o1, TableSignalpath o2) {

        int comp = 0;
        // For example, if o1 is listed under its own patch port and o2 is not, the result is -1,
        // and the reverse gives 1. If both or neither are, portComparator decides between the
        // signal path ports.
        if (o1.getPatchPort().getPort().equals(o1.getSignalpathPort().getPort())) {
            if (!o2.getPatchPort().getPort().equals(o2.getSignalpathPort().getPort()))
                comp = -1;
        } else if (o2.getPatchPort().getPort().equals(o2.getSignalpathPort().getPort()))
            comp = 1;

        if (comp == 0) {
            comp = portComparator.compare(o1.getSignalpathPort().getPort(), o2.getSignalpathPort().getPort());
        }
        return comp;
    }

    private int compareExistingSignalpaths(TableSignalpath o1, TableSignalpath o2) {

        int comp = 0;
        // For mixed pairs, the existing row sorts first (-1 or 1). Two additional rows leave 0
        // here and go on to the last key.
        if (o1 instanceof ExistingTableSignalpath) {
            if (o2 instanceof ExistingTableSignalpath) {
                comp = existingComparator.compare(((ExistingTableSignalpath) o1).getExisting(), ((ExistingTableSignalpath) o2).getExisting());
            } else {
                comp = -1;
            }
        } else if (o2 instanceof ExistingTableSignalpath) comp = 1;

        return comp;

    }

    private int compareAdditionalSignalpaths(TableSignalpath o1, TableSignalpath o2) {

        int comp = 0;
        // Only two additional rows are compared here; any other pair that reaches this step
        // returns 0, leaving the rows equal for sorting.
        if (o1 instanceof AdditionalTableSignalpath && o2 instanceof AdditionalTableSignalpath) {
            comp = additionalSPComparator.compare(o1.getSignalpath(), o2.getSignalpath());
        }

        return comp;

    }

}
