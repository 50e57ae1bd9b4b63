/*
 * Lists the three interval naming modes a TextRegel can use, ALL being its default. Each constant
 * holds a fixed key string, a databaseIndex from 10 to 12 and a comboBoxIndex equal to its
 * declaration order, 0 to 2.
 */
package de.daldavik.infocable.model.text;

public enum IntervalNamingType {

    ALL("18d2e887-2562-40a5-8b9c-a24e8e37a7c5", 10, 0),
    INTERVAL("b837a8d8-ebd6-4daf-b0cb-c725318ed8fe", 11, 1),
    INTERVAL_AFTER("25abbb19-62d7-4f55-8af9-128b459710b6", 12, 2);

    private final String key;
    private final int databaseIndex;
    private final int comboBoxIndex;

    private IntervalNamingType(String key, int databaseIndex, int comboBoxIndex) {
        this.key = key;
        this.databaseIndex = databaseIndex;
        this.comboBoxIndex = comboBoxIndex;
    }

    public String getKey() {
        return key;
    }

    public int getDatabaseIndex() {
        return databaseIndex;
    }

    public int getComboBoxIndex() {
        return comboBoxIndex;
    }

}
