/*
 * Caches DXFDocument symbols by document name. createSymbol returns a cached symbol, or reads the
 * first .dxf entry of a zip stream, caches the document and returns it. Read errors are logged and
 * give null.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Erzeugt D-Symbole bzw. ihre dxf-Dokumente.
 */
public class DXFFactory extends IfcaFactory {

    private final Map<String, DXFDocument> symbols;

    public DXFFactory(IfcaDatabase database) {
        super(database);

        symbols = new HashMap<>(2);
    }

    @Override
    protected void clear() {
        synchronized (symbols) {
            symbols.clear();
        }
    }

    public void putSymbol(DXFDocument document) {
        synchronized (symbols) {
            symbols.put(document.getName(), document);
        }
    }

    public DXFDocument removeSymbol(String name) {
        synchronized (symbols) {
            return symbols.remove(name);
        }
    }

    public DXFDocument getSymbol(String symbolName) {
        return symbols.get(symbolName);
    }

    public DXFDocument createSymbol(InputStream zipInputStream, String symbolName) {
        DXFDocument dXFDocument = getSymbol(symbolName);
        if (Objects.isNull(dXFDocument)) {
            // Try-with-resources closes the ZipInputStream, and closing it also closes the stream
            // passed in.
            try (ZipInputStream inputStream = new ZipInputStream(zipInputStream)) {

                // erster Eintrag mit Endung .dxf wird gelesen
                for (ZipEntry entry = inputStream.getNextEntry(); entry != null; entry = inputStream.getNextEntry()) {
                    if (entry.getName().endsWith(".dxf")) {
                        DXFDocument document = new DXFDocument();
                        // The zip stream is positioned at this entry, so the document reads only
                        // this entry's data.
                        document.read(inputStream, symbolName, 0);

                        dXFDocument = document;
                        // Cached under the name reported by document.getName() after the read,
                        // through the synchronized putSymbol.
                        putSymbol(document);
                        break;
                    }
                }
            } catch (final IOException ex) {
                Logger.getLogger(DXFFactory.class.getName()).log(Level.SEVERE, "{0} ==> {1}", new Object[]{symbolName, ex.getLocalizedMessage()});
            }
        }

        // Null when no entry name ends with .dxf, or when an IOException occurred before a
        // document was read.
        return dXFDocument;
    }

    public String[] getSymbolNames() {
        synchronized (symbols) {
            // Returns a snapshot array of the names, taken while the lock is held.
            return symbols.keySet().toArray(new String[symbols.keySet().size()]);
        }
    }
}
