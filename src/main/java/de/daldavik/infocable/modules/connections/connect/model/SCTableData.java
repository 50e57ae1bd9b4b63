/*
 * Holds one pairing of a reference table with a foreign table and their columns. The reference
 * table is fixed at construction, while the foreign table and both columns stay null until their
 * setters are called.
 */
package de.daldavik.infocable.modules.connections.connect.model;

public class SCTableData {
    private String refTable;       // aus Tabelle sc
    private String foreignTable;
    private String refColumn;
    private String foreignColumn;

    /**
     * refTable has no setter, so it cannot change after construction.
     */
    public SCTableData(String refTable) {
        this.refTable = refTable;
    }


    public String getForeignTable() {
        return foreignTable;
    }

    public void setForeignTable(String foreignTable) {
        this.foreignTable = foreignTable;
    }

    public String getRefColumn() {
        return refColumn;
    }

    public void setRefColumn(String refColumn) {
        this.refColumn = refColumn;
    }

    public String getForeignColumn() {
        return foreignColumn;
    }

    public void setForeignColumn(String foreignColumn) {
        this.foreignColumn = foreignColumn;
    }

    public String getRefTable() {
        return refTable;
    }

}
