package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.catalog.SlotType;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.records.Location;

import java.awt.geom.Point2D;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.LongStream;

public class SlotMethods extends IfcaDatabaseMethods {

    private SlotMethods(Database database) {

        super(database);
    }

    /**
     * Liefert eine Object-spezifische Instanz dieser Klasse zurück.
     *
     * @param database die betreffende Datenbankverbindung
     * @return Object-spezifische Instanz dieser Klasse
     */
    public static SlotMethods getInstance(Database database) {

        // Each Database holds one SlotMethods; it is created and registered only on the first
        // request.
        SlotMethods slotMethods = database.getDatabaseMethods(SlotMethods.class);

        if (slotMethods == null) {

            slotMethods = new SlotMethods(database);
            database.addDatabaseMethods(slotMethods);
        }
        return slotMethods;
    }

    /**
     * Liefert ein Schnittstellenobjekt zum Slot identifiziert
     * durch {@code slId}.
     *
     * @param slId die betreffende SL_ID
     * @return {@code Slot} oder {@code null}
     * @throws SQLException
     */
    public Slot getSlot(long slId) throws SQLException {

        IfcaDatabase db = getDatabase();
        CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
        Slot slot = catalogFactory.getSlot(slId);

        if (slot == null) {

            // The outer join on SL_MATRIX keeps slots without a matrix entry; for them row and
            // column read as 0 through getInt.
            String sql =
                    "select " +
                            "s.KT_ID, " +
                            "s.SL_NAME, " +
                            "s.SL_LAGE, " +
                            "s.SL_EINBAU, " +
                            "sm.SL_ZEILE, " +
                            "sm.SL_SPALTE " +
                            "from INFOCABLE.SL_MATRIX sm, " +
                            "INFOCABLE.SLOT s " +
                            "where s.SL_ID=? " +
                            "and s.SL_ID=sm.SL_ID(+)";
            PreparedStatement ps = db.getPreparedStatement(SlotMethods.class + "#getSlotBySlId", sql);

            synchronized (ps) {

                ps.setLong(1, slId);

                try (ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {

                        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
                        CatalogObject parentCatalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(1));

                        // SL_LAGE must be non-empty, since only its first character is read and a
                        // null or empty value throws.
                        slot = catalogFactory.createSlot(slId,
                                rs.getString(2),
                                Location.getLocation(rs.getString(3).charAt(0)),
                                rs.getInt(5),
                                rs.getInt(6),
                                "j".equalsIgnoreCase(rs.getString(4)), // sichtbar ja/nein
                                parentCatalogObject);
                        // The slot is created before its mounting point, bus types and built-in
                        // object are loaded, because each of those loaders works on the slot
                        // object.
                        getSlotEinbau(slot); // ggf. manuelle Einbauposition nachladen

                        // Bustypes des Slots
                        getSlotTypes(slot);

                        // eingebautes Objekt des Slots laden
                        getSlotObject(slot);
                    }
                }
            }
        }
        return slot;
    }

    /**
     * Liefert alle Schnitstellenobjekte der direkt unter {@code parentCatalogObject}
     * liegenden Slots.
     *
     * @param parentCatalogObject  Kettenobjekt
     * @return unmodifiable Collection von Slots oder leere unmodifiable Collection
     * @throws SQLException
     */
    public Collection<Slot> getSlots(CatalogObject parentCatalogObject) throws SQLException {

        // Slots are loaded only once per catalog object; later calls return the stored slots,
        // sorted by SL_NAME on first load.
        if (!parentCatalogObject.isSlotsAdded()) {

            IfcaDatabase db = getDatabase();
            String sql = "select " +
                    "s.SL_ID, " +
                    "s.SL_NAME, " +
                    "s.SL_LAGE, " +
                    "s.SL_EINBAU, " +
                    "sm.SL_ZEILE, " +
                    "sm.SL_SPALTE " +
                    "from INFOCABLE.SL_MATRIX sm, " +
                    "INFOCABLE.SLOT s " +
                    "where s.KT_ID=? " +
                    "and s.SL_ID=sm.SL_ID(+) order by SL_NAME";
            PreparedStatement ps = db.getPreparedStatement(SlotMethods.class +
                    "#getSlotsByCatalogObject", sql);

            synchronized (ps) {

                ps.setLong(1, parentCatalogObject.getId());

                try (ResultSet rs = ps.executeQuery()) {

                    CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);

                    while (rs.next()) {

                        Slot slot = catalogFactory.createSlot(rs.getLong(1),
                                rs.getString(2),
                                Location.getLocation(rs.getString(3).charAt(0)),
                                rs.getInt(5),
                                rs.getInt(6),
                                "j".equalsIgnoreCase(rs.getString(4)), // sichtbar ja/nein
                                parentCatalogObject);

                        // Bustypes des Slots
                        getSlotTypes(slot);

                        // The order differs from getSlot, but each loader is independent, so the
                        // result is the same.
                        getSlotEinbau(slot); // ggf. manuelle Einbauposition nachladen

                        // eingebautes Objekt des Slots laden
                        getSlotObject(slot);
                    }
                }
            }
        }
        return parentCatalogObject.getSlots();
    }

    /**
     * Liefert die dem Slot {@code Slot} zugeordneten Bustypen.
     *
     * @param slot der betreffende Slot
     * @return unmodiable Collection von Bustypen oder leere unmodiable Collection
     * @throws SQLException
     */
    public Collection<SlotType> getSlotTypes(Slot slot) throws SQLException {

        if (!slot.isSlotTypeAdded()) {

            IfcaDatabase db = getDatabase();
            String sql = "select bt.BT_ID, BT_TYP, BT_BESCHR, SYMBOL " +
                    "from INFOCABLE.BUSTYP bt, INFOCABLE.SL_BT sb " +
                    "where sb.SL_ID=? and sb.BT_ID=bt.BT_ID order by BT_TYP";
            // This key is a plain string, unlike selectSlotTypes, whose key uses SlotMethods.class
            // with a different separator, so the two statements do not collide in the statement
            // cache.
            PreparedStatement ps = db.getPreparedStatement("SlotMethods.getSlotTypesBySlot", sql);

            synchronized (ps) {

                ps.setLong(1, slot.getId());

                try (ResultSet rs = ps.executeQuery()) {

                    // The factory is only looked up when at least one row exists.
                    if (rs.next()) {

                        CatalogFactory factory = CatalogFactory.getFactory(db, CatalogFactory.class);

                        do {

                            SlotType slotType = factory.createSlotType(rs.getLong(1),
                                    rs.getString(2),
                                    rs.getString(3),
                                    rs.getString(4));
                            slot.add(slotType);

                        } while (rs.next());
                    }
                }
            }
        }

        return slot.getSlotTypes();
    }

    /**
     * Liefert die zur SLI_ID gehörigen {@code SlotType}s als
     * {@code Collection} zurück.
     *
     * @param sliId die betreffende SLI_ID
     * @return {@code Collection} oder leere {@code Collection}
     * @throws SQLException
     */
    public Collection<SlotType> selectSlotTypes(long sliId) throws SQLException {

        Collection<SlotType> slotTypes = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select bt.BT_ID, BT_TYP, BT_BESCHR, SYMBOL " +
                "from INFOCABLE.BUSTYP bt, INFOCABLE.SL_BT sb, INFOCABLE.SLI~ s " +
                "where ?=s.SLI_ID " +
                "and s.SL_ID=sb.SL_ID " +
                "and sb.BT_ID=bt.BT_ID";
        PreparedStatement ps = db.getPreparedStatement(SlotMethods.class +
                "#getSlotTypesBySlot", db.prepareSql(sql));

        synchronized (ps) {

            ps.setLong(1, sliId);

            try (ResultSet rs = ps.executeQuery()) {

                CatalogFactory catalogFactory = CatalogFactory.getFactory(db,
                        CatalogFactory.class);

                while (rs.next()) {

                    SlotType slotType = catalogFactory.createSlotType(rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getString(4));
                    slotTypes.add(slotType);
                }
            }
        }
        return slotTypes;
    }

    /**
     * Lädt die Einbauposition des Slots {@code Slot}, wenn dieser sichtbar
     * und dessen Slot-Einbaupunkt nicht schon gesetzt ist.
     *
     * @param slot  Bezugsobjekt
     * @throws SQLException
     */
    public void getSlotEinbau(Slot slot) throws SQLException {

        // The mounting point is loaded only for visible slots that have none yet, so an already
        // set point is never overwritten.
        if (slot.isVisible() && slot.getMountingPoint() == null) {

            Database db = getDatabase();
            String sql = "select SE_DIFFBREI, SE_DIFFHOE, SE_WINKEL " +
                    "from INFOCABLE.SLOTEINBAU where SL_ID=?";
            PreparedStatement ps = db.getPreparedStatement(SlotMethods.class +
                    "#getSlotEinbau", sql);

            synchronized (ps) {

                // If SLOTEINBAU has no row, the point stays null and a later call queries again.
                ps.setObject(1, slot.getId());

                try (ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {

                        slot.setMountingPoint(new Point2D.Double(rs.getDouble(1), rs.getDouble(2)));
                        slot.setMountingAngle(rs.getDouble(3));
                    }
                }
            }
        }
    }

    /**
     * Lädt das evtl. eingebaute Element ({@code KT_ID_SLOBJ}) des
     * Slots {@code Slot}.
     *
     * @param slot für diesen Slot wird KT_ID_SLOBJ ermittelt (evtl. eingebautes Element)
     * @throws SQLException
     */
    public void getSlotObject(Slot slot) throws SQLException {

        Database db = getDatabase();
        String sql = "select KT_ID_SLOBJ from INFOCABLE.SL_KT " +
                "where SL_ID=?";
        PreparedStatement ps = db.getPreparedStatement("SlotMethods.getSlotBuildIn", sql);

        synchronized (ps) {

            ps.setObject(1, slot.getId());

            try (ResultSet rs = ps.executeQuery()) {

                // Only the first row is used; a slot without SL_KT entry keeps its current slot
                // object.
                if (rs.next()) {

                    CatalogObject slotObject = CatalogObjectMethods.getInstance(db)
                            .getCatalogObject(rs.getLong(1));
                    slot.setSlotObject(slotObject);
                }
            }
        }
    }

    /**
     * Ermittelt die dem Katalogobjekt {@code catalogObject} zugeordneten
     * Bustypen und weist den Katalogobjekt hinzu (falls nicht schon
     * vorhanden). Die Bustypen werden stets unsortiert zurückgegeben.
     *
     * @param catalogObject zur KT_ID gehöriges Schnittstellenobjekt
     * @return {@code Collection} der {@code SlotType}s oder leere Collection
     */
    public Collection<SlotType> getBusTypes(CatalogObject catalogObject) throws SQLException {

        if (!catalogObject.isBusTypesAdded()) {

            IfcaDatabase db = getDatabase();
            CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
            // The id is a long put into the text with %d, so no quoting is involved; a new
            // statement is built on every call instead of using the statement cache.
            String sql = String.format("select bt.BT_ID, bt.BT_TYP, bt.SYMBOL, bt.BT_BESCHR " +
                    "from INFOCABLE.BUSTYP bt, INFOCABLE.KT_BT kb " +
                    "where kb.KT_ID=%d " +
                    "and kb.BT_ID=bt.BT_ID", catalogObject.getId());

            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(sql)) {

                while (rs.next()) {

                    // The select order is BT_TYP, SYMBOL, BT_BESCHR, so columns 4 and 3 are
                    // swapped here to pass description before symbol, as in the other
                    // createSlotType calls.
                    SlotType slotType = catalogFactory.createSlotType(rs.getLong(1), rs.getString(2), rs.getString(4), rs.getString(3));
                    catalogObject.addBusType(slotType);
                }
            }
        }

        return catalogObject.getBusTypes();
    }

    /**
     * Liefert die Anzahl der dem Katalogobjekt {@code catalogObject}
     * zugeordneten Bustypen zurück.
     *
     * @param catalogObject das betreffende Katalogobjekt
     * @return Anzahl der zugeordneten Bustypen
     * @throws SQLException
     */
    public int countBusTypes(CatalogObject catalogObject) throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql = "select " +
                "count(BT_ID) " +
                "from INFOCABLE.KT_BT " +
                "where ?=KT_ID";
        PreparedStatement ps = db.getPreparedStatement(SlotMethods.class + "#countBusTypes", sql);

        synchronized (ps) {

            ps.setLong(1, catalogObject.getId());

            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {

                    return rs.getInt(1);
                }
            }
        }
        return 0;
    }

    /**
     * Liefert alle KT_IDs, deren Bustypen zu den Slots der
     * SLI_ID {@code sliId} kompatibel sind.
     *
     * @param sliId die zu prüfende SLI_ID
     * @return {@code Collection} mit {@code KT_ID}s oder leere {@code Collection}
     * @throws SQLException
     */
    public Collection<Long> getSlotEinbauObjekte(long sliId) throws SQLException {

        Collection<Long> ktIdSlobjs = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // IdIterator splits the ids into batches for the in list; with a single id there is one
        // pass.
        IdIterator<Long> sliIdIdIterator = new IdIterator<>(LongStream.of(sliId).boxed());
        String format = "select distinct KT_ID from INFOCABLE.KT_BT kb " +
                "where exists (select sb.SL_ID from INFOCABLE.SL_BT sb, INFOCABLE.SLI~ s  " +
                " where s.SLI_ID in (%s) and s.SL_ID=sb.SL_ID  " +
                " and sb.BT_ID=kb.BT_ID)";

        while (sliIdIdIterator.hasNext()) {

            // Each batch is formatted into the in clause and runs as its own query; distinct
            // applies only inside one batch.
            String sql = String.format(format, sliIdIdIterator.nextIds());

            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

                while (rs.next()) {

                    ktIdSlobjs.add(rs.getLong(1));
                }
            }
        }
        return ktIdSlobjs;
    }

    /**
     * Liefert die an der max. SL_SPALTE der KT_ID, zu der der Slot
     * {@code slot} gehört, gespiegelte SL_SPALTE des Slots zurück.
     *
     * @param slot der betreffende Slot
     * @return gespiegelte SL_SPALTE oder -1, falls keine ermittelt
     * @throws SQLException
     */
    public int mirrorSlSpalte(Slot slot) throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql = "select max(m.SL_SPALTE) from INFOCABLE.SL_MATRIX m, INFOCABLE.SLOT s2, INFOCABLE.SLOT s1 " +
                "where s1.SL_ID=? " +
                "and s1.KT_ID=s2.KT_ID " +
                "and s2.SL_ID=m.SL_ID";
        PreparedStatement ps = db.getPreparedStatement(SlotMethods.class +
                "#mirrorSlSpalte", sql);

        synchronized (ps) {

            ps.setLong(1, slot.getId());

            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {

                    // Mirrors the column within 1..max: with max 5, column 1 becomes 5 and column
                    // 5 becomes 1. If no matrix rows exist, max is null, getInt returns 0 and the
                    // result is 1 minus the slot's own column, not -1.
                    return rs.getInt(1) - slot.getSlSpalte() + 1;
                }
            }
        }
        return -1;
    }
}
