package de.daldavik.infocable.modules.namenreservierung.ui.logon;

import de.daldavik.infocable.model.Logon;

/**
 * Platzhalter-Logon für die Auswahl aller Logons
 */
public class LogonAll extends Logon {

    private LogonAll() {
        // Every field of the placeholder is null, so any code reading its data must first check
        // for this instance.
        super(null, null, null, null, null, null, null, null, null, null);
    }
    
    /**
     * Methode, um die Singleton Instanz dieser Klasse zu erhalten
     * @return Singleton Instanz
     */
    public static LogonAll getInstance() {
        // Always returns the same object, so the model and the renderer can recognise it with
        // equals.
        return LogonAllHolder.INSTANCE;
    }
    
    /** 
    * Static Subklasse, welche durch die static initialization nur beim ersten Zugriff
    * instantiiert und anschliessend nicht ersetzt wird
    */
    private static class LogonAllHolder {
        /**
         * The holder class is loaded on first access, so the instance is created lazily and
         * exactly once.
         */
        private static final LogonAll INSTANCE = new LogonAll();
    }    
}
