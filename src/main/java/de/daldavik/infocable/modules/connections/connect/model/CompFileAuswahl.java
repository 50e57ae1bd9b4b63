/*
 * Wraps a CompFile so that lists and choosers show its name, or an empty string when the name is
 * null, copying id, name and uor.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.infrastructure.CompFile;

public class CompFileAuswahl extends CompFile {

    public CompFileAuswahl(CompFile cf) {
        super(cf.getId(), cf.getName(), cf.getUor());
    }

    public CompFileAuswahl(long id, String name, double uor) {
        super(id, name, uor);
    }

    @Override
    public String toString() {
        return getName() != null ? getName() : "";
    }
}
