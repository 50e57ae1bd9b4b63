package de.daldavik.infocable.modules.connections.muxpatch.model;

import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;

/**
 * Selection filter whose defaults are no file, ids 0, no instance and ClassType.ALLE.
 */
public class GAuswahl {
    CompFile compFile = null;
    long geb_id = 0l;
    long etg_id = 0l;
    Instance kti = null;
    ClassType classType = ClassType.ALLE;
    
    public GAuswahl(){
        
    }
    
    /**
     * Stores the given values as they are; nothing is checked or copied.
     */
    public GAuswahl(CompFile compFile, long geb_id, long etg_id, Instance kti, ClassType classType){
        this.compFile = compFile;
        this.geb_id = geb_id;
        this.etg_id = etg_id;
        this.kti = kti;
        this.classType = classType;
    }

    /**
     * @return the compFile
     */
    public CompFile getCompFile() {
        return compFile;
    }

    /**
     * @param compFile the compFile to set
     */
    public void setCompFile(CompFile compFile) {
        this.compFile = compFile;
    }

    /**
     * @return the geb_id
     */
    public long getGeb_id() {
        return geb_id;
    }

    /**
     * @param geb_id the geb_id to set
     */
    public void setGeb_id(long geb_id) {
        this.geb_id = geb_id;
    }

    /**
     * @return the etg_id
     */
    public long getEtg_id() {
        return etg_id;
    }

    /**
     * @param etg_id the etg_id to set
     */
    public void setEtg_id(long etg_id) {
        this.etg_id = etg_id;
    }

    /**
     * @return the kti
     */
    public Instance getInstance() {
        return kti;
    }

    /**
     * @param kti the kti to set
     */
    public void setInstance(Instance kti) {
        this.kti = kti;
    }

    /**
     * @return the classType
     */
    public ClassType getClassType() {
        return classType;
    }

    /**
     * @param classType the classType to set
     */
    public void setClassType(ClassType classType) {
        this.classType = classType;
    }
}
