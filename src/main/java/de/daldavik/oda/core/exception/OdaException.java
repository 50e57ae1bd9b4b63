package de.daldavik.oda.core.exception;

/**
 * A failure reported by the ODA kernel, e.g. an error code of an export.
 */
public class OdaException extends Exception {

    private static final long serialVersionUID = -5329036434587460613L;

    /**
     * @param reason the error code or message of the kernel
     */
    public OdaException(Object reason) {
        // String.valueOf makes a null reason the message "null" rather than throwing.
        super(String.valueOf(reason));
    }
}
