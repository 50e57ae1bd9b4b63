/*
 * Job type for the search module; it adds nothing to JobSupport beyond handing on the database,
 * the parent component and a title read from the module's resources.
 */
package de.daldavik.infocable.modules.searchx.ui.job;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.ui.job.JobSupport;

import java.awt.Component;

public class SearchXJob extends JobSupport {

    public SearchXJob(IfcaDatabase database, Component parent) {
        super(database, parent, SearchXResourceUtil.getString("35fb2441-8767-485b-9d60-54b2f5fe537d"));
    }
}
