package de.daldavik.cafm.geom.scene.entity;

/**
 * The kinds of scene the views show; the id is the value stored in the database.
 */
public enum SceneType {

    /**
     * The ids are what is stored, so reordering the constants keeps stored values. name() is used
     * as an option key, though, so renaming a constant breaks those keys.
     */
    Default(0, "D"),
    Net(1, "N"),
    Rack(2, "R"),
    Schacht(3, "S"),
    Layout(4, "L"),
    SymbolTool(5, "T");

    private final long sceneTypeId;
    private final String txtArt;

    SceneType(long sceneTypeId, String txtArt) {
        this.sceneTypeId = sceneTypeId;
        this.txtArt = txtArt;
    }

    public long getSceneTypeId() {
        return sceneTypeId;
    }

    /**
     * @return the code of the scene type in text tables
     */
    public String getTxtArt() {
        return txtArt;
    }

    /**
     * @param sceneTypeId the stored id
     * @return the scene type with that id, {@link #Default} for an unknown id
     */
    public static SceneType getSceneType(int sceneTypeId) {
        // An unknown id, e.g. 9, silently gives Default.
        for (SceneType sceneType : values()) {
            if (sceneType.sceneTypeId == sceneTypeId) {
                return sceneType;
            }
        }
        return Default;
    }
}
