/*
 * Keeps the last import error text for ImportCableImpl in a static string that starts empty,
 * behind a singleton. setLastErrorText replaces the text rather than adding to it.
 */
package de.daldavik.infocable.oracle.imports.cable;

/**
 *
 * Error handling for class ImportCableImpl
 *
 * @see ImportCableImpl, ImportCable
 * 
 */
public class ImportCableErrorHandler
{
    private static String LAST_ERROR_TEXT = "";

    private ImportCableErrorHandler(){}

    public static ImportCableErrorHandler getInstance()
    {
        return ImportCableErrorHandlerHolder.INSTANCE;
    }

    public String lastErrorText()
    {
        return LAST_ERROR_TEXT;
    }

    public void setLastErrorText(String text)
    {
        LAST_ERROR_TEXT = text;
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates exactly one
     * instance.
     */
    private static class ImportCableErrorHandlerHolder
    {
        private static final ImportCableErrorHandler INSTANCE
                = new ImportCableErrorHandler();
    }
}
