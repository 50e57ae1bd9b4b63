/*
 * Hides KTI rows of a locality in the KTI temp table according to the craft (GW) selection, then
 * prunes the node rows that lost their last KTI. deleteTknKtiTmpTableByCraft reads the selected
 * crafts and two visibility flags from CraftVisOptions and joins the craft IDs with the inherited
 * joinIdChunks. It fills a PL/SQL format chosen by locality type: floor, building or area. The
 * format is built in two passes: the locality ID goes in first, and the escaped placeholders
 * survive for the flags and ID lists. The inherited deleteTknTmpTable then removes orphaned nodes.
 */
package de.daldavik.infocable.geom.app.db.net.vis;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.options.database.status.CraftVisOptions;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Objects;

class CraftNetViewTmpTablesMethods extends FlagNetViewTmpTablesMethods {

    CraftNetViewTmpTablesMethods(Database database) {
        super(database);
    }

    /**
     * Runs one PL/SQL block covering all chunks of selected craft IDs. When no crafts are selected,
     * nothing runs and the node table is left untouched.
     */
    synchronized void deleteTknKtiTmpTableByCraft(TmpTknKtiTable tknKtiTmpTable, TmpTknCpfTable tknTmpTable, Locality locality) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Reads the selection from the CraftVisOptions singleton at call time, and each selected
        // craft contributes its ID to the iterator's chunks.
        IdIterator<Long> idIterator = new IdIterator<>(Arrays.stream(CraftVisOptions.getInstance().
                getSelectedObjects()).map(Craft::getId));
        // Stays null only when there were no IDs; it is used afterwards as the marker that a
        // delete has to run.
        String nextIds = joinIdChunks(idIterator, "GW_ID");
        if(Objects.nonNull(nextIds)) {
            // Arguments follow the placeholders left by the format: the inverted flag, the
            // no-craft flag, then the same ID list twice, once for each branch of the if, of which
            // only one runs. Example: flags 0 and 1 with crafts 5 and 7 keep KTIs linked to 5 or
            // 7, delete KTIs linked only to other crafts and keep KTIs without any craft.
            String sql = String.format(getDeleteQueryFormat(tknKtiTmpTable, locality), CraftVisOptions.getInstance().getVisByFlagInv(),
                    CraftVisOptions.getInstance().getVisByNoFlag(), nextIds, nextIds);
            // The try-with-resources closes the statement even if execute throws; the exception
            // then propagates and the node pruning below does not run.
            try(Statement s = db.createStatement()) {
                s.execute(db.prepareSql(sql));
            }
            // Must follow the KTI delete, because the node pruning keeps every node still
            // referenced by a KTI left in the KTI temp table; run earlier, it would keep nodes of
            // KTIs that are deleted afterwards.
            deleteTknTmpTable(tknTmpTable, tknKtiTmpTable, locality);
        }
    }

    /**
     * Liefert ein Format, in dem die ID der Lokalität bereits eingesetzt ist;
     * die Sichtbarkeitsoptionen und die Gewerke-IDs werden erst danach eingesetzt.
     */
    private String getDeleteQueryFormat(TmpTknKtiTable tknKtiTmpTable, Locality locality) {
        // A null locality fails here with NullPointerException; any type other than the three
        // below is rejected with its class name.
        Objects.requireNonNull(locality);
        if(locality instanceof Floor) {
            return getDeleteQueryFormatFloor(tknKtiTmpTable, (Floor) locality);
        }
        else if(locality instanceof Building) {
            return getDeleteQueryFormatBuilding(tknKtiTmpTable, (Building) locality);
        }
        else if(locality instanceof Area) {
            return getDeleteQueryFormatArea(tknKtiTmpTable, (Area) locality);
        }
        throw new IllegalArgumentException(locality.getClass().getName());
    }

    private String getDeleteQueryFormatFloor(TmpTknKtiTable tknKtiTmpTable, Floor floor) {
        // Only the floor ID is substituted here: with floor 12, "etgId NUMBER := %d;" becomes
        // "etgId NUMBER := 12;" while "%%d" and "%%s" become "%d" and "%s" for the second format
        // call. Rows are matched by ETG_ID and a GEB_ID of 0. If the inverted flag is 0, KTIs with
        // crafts but none selected are deleted, otherwise KTIs with any selected craft; if the
        // no-craft flag is 0, KTIs without any craft go too.
        return String.format(
                "declare"
                + "  etgId NUMBER := %d;"
                + "  iVisByGewerkeInv NUMBER := %%d;"
                + "  iVisByGewerkeNoC NUMBER := %%d;"
                + "begin"
                + "  if iVisByGewerkeInv = 0 then"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where etgId=ETG_ID and 0=GEB_ID"
                + "    and exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID)"
                + "    and not exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID and (GW_ID in (%%s)));"
                + "  else"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where etgId=ETG_ID and 0=GEB_ID"
                + "    and exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID and (GW_ID in (%%s)));"
                + "  end if;"
                // KTIs ohne Gewerkezuordnung auf Etagenzeichnungen anzeigen oder nicht?
                + "  if iVisByGewerkeNoC = 0 then"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where etgId=ETG_ID and 0=GEB_ID"
                + "    and not exists "
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID);"
                + "  end if;"
                + "end;",
                floor.getId()
        );
    }

    private String getDeleteQueryFormatBuilding(TmpTknKtiTable tknKtiTmpTable, Building building) {
        // Same block as for a floor, but rows are matched only by GEB_ID equal to the building ID,
        // with no ETG_ID condition.
        return String.format(
                "declare"
                + "  gebId NUMBER := %d;"
                + "  iVisByGewerkeInv NUMBER := %%d;"
                + "  iVisByGewerkeNoC NUMBER := %%d;"
                + "begin"
                + "  if iVisByGewerkeInv = 0 then"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where gebId=GEB_ID and exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID)"
                + "    and not exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID and (GW_ID in (%%s)));"
                + "  else"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where gebId=GEB_ID and exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID and (GW_ID in (%%s)));"
                + "  end if;"
                + "  if iVisByGewerkeNoC = 0 then"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where gebId=GEB_ID and not exists "
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID);"
                + "  end if;"
                + "end;",
                building.getId()
        );
    }

    private String getDeleteQueryFormatArea(TmpTknKtiTable tknKtiTmpTable, Area area) {
        // Same block again, with rows matched by CPF_ID equal to the area ID.
        return String.format(
                "declare"
                + "  cpfId NUMBER := %d;"
                + "  iVisByGewerkeInv NUMBER := %%d;"
                + "  iVisByGewerkeNoC NUMBER := %%d;"
                + "begin"
                + "  if iVisByGewerkeInv = 0 then"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where cpfId=CPF_ID and exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID)"
                + "    and not exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID and (GW_ID in (%%s)));"
                + "  else"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where cpfId=CPF_ID and exists"
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID and (GW_ID in (%%s)));"
                + "  end if;"
                + "  if iVisByGewerkeNoC = 0 then"
                + "    delete " + tknKtiTmpTable.name() + " tmp"
                + "    where cpfId=CPF_ID and not exists "
                + "      (select gw.KTI_ID from INFOCABLE.KTI_GW~ gw where tmp.KTI_ID=gw.KTI_ID);"
                + "  end if;"
                + "end;",
                area.getId()
        );
    }

}
