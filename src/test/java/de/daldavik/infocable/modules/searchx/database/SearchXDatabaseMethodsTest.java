/*
 * Checks which instance ids the extended search returns for a name pattern, in two steps that must
 * come in this order: the block built from the parameters runs as a job and has to reach Done,
 * then getResult reads the rows that job left. Rows written in logOn, and those a test adds, stay
 * for every later test of the class, so each pattern must match only the instances it means.
 */
package de.daldavik.infocable.modules.searchx.database;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.core.ui.progress.ProgressAdapter;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.database.methods.job.DatabaseJob;
import de.daldavik.infocable.database.methods.job.DatabaseJobFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.modules.searchx.ui.parameter.catalog.XCatalog;
import de.daldavik.infocable.modules.searchx.ui.parameter.instance.XInstance;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The extended search on the Oracle stand-in (started here on a new database, alias "database" of
 * the test dbalias.properties): its PL/SQL block runs as a database job in a session of its own
 * and the dialog's session reads the hits, as the search dialog does.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SearchXDatabaseMethodsTest {

    /**
     * One directory for the whole class, because the database started in logOn keeps its files
     * here until logOff.
     */
    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        // The first planning is the one whose id goes into each KTI row written here, so the
        // search sees these instances.
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        long plv = database.getPlanning().getPlvId();
        // Two catalogue objects, in structures 91 and 4, each with one instance in the current
        // planning; only 'Schrank 7' starts with Schrank.
        update("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (501, 'Schrank', 'Schrank 42HE'), (502, 'Switch', 'Switch 24P')");
        update("insert into KT_ST (KT_ID, ST_ID) values (501, 91), (502, 4)");
        update("insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (601, 501, 'Schrank 7', ?, 1, 1), (602, 502, 'Switch 7', ?, 1, 1)",
                plv, plv);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void anInstanceSearchedByTheStartOfItsNameIsFound() throws Exception {
        // 'Schrank%' matches 'Schrank 7' of instance 601 but not 'Switch 7' of 602, so exactly one
        // id comes back.
        assertEquals(List.of(601L), search("Schrank%"));
    }

    /**
     * An instance whose catalog object belongs to two structures gives two rows of the temporary
     * table, with different labels, and is one hit.
     */
    @Test
    void anInstanceOfACatalogObjectInTwoStructuresIsOneHit() throws Exception {
        long plv = database.getPlanning().getPlvId();
        update("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (503, 'Regal', 'Regal 2m')");
        // Catalogue object 503 is linked to both structures used in logOn, which is what yields
        // two rows for instance 603.
        update("insert into KT_ST (KT_ID, ST_ID) values (503, 91), (503, 4)");
        update("insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (603, 503, 'Regal 7', ?, 1, 1)", plv);
        assertEquals(List.of(603L), search("Regal%"));
    }

    /**
     * The ids of the hits of a search by the instance name, run as the search dialog runs it.
     */
    private static List<Long> search(String name) throws Exception {
        // Only the name pattern varies from test to test; the alias pattern '%' matches any alias,
        // and the three ids are 0.
        XInstance instance = new XInstance() {
            @Override
            public String getNameOracleLikeExpression() {
                return name;
            }

            @Override
            public String getAliasOracleLikeExpression() {
                return "%";
            }

            @Override
            public long getApId() {
                return 0;
            }

            @Override
            public long getUsId() {
                return 0;
            }

            @Override
            public long getGwId() {
                return 0;
            }
        };
        XCatalog catalog = new XCatalog() {
            @Override
            public long getStructureCategoryId() {
                return 0;
            }

            @Override
            public long getStructureClassId() {
                return 0;
            }

            @Override
            public long getStructureSubclassId() {
                return 0;
            }

            @Override
            public String getOracleLikeExpression() {
                return "%";
            }
        };
        SearchXDatabaseMethods search = SearchXDatabaseMethods.getInstance(database);
        // Completed by the job listener, since startJob does not wait for the block to run.
        CompletableFuture<DatabaseJob> finished = new CompletableFuture<>();
        IfcaFactory.getFactory(database, DatabaseJobFactory.class).startJob((job, data) -> {
            // The listener may be called for other states too; only a finished one completes the
            // future.
            if (job.getJobState().isFinished()) {
                finished.complete(job);
            }
        }, search.getPlSqlBlock(instance, catalog), 10);
        // Waits at most 30 seconds and throws a TimeoutException otherwise; a job finished in a
        // state other than Done fails here, before any hit is read.
        assertEquals(DatabaseJob.JobState.Done, finished.get(30, TimeUnit.SECONDS).getJobState());

        List<Long> hits = new ArrayList<>();
        // Each row carries an XResult in its first column; its KTI id is collected in the order
        // the rows arrive.
        search.getResult(rows -> {
            for (Object[] row : rows) {
                hits.add(((XResult) row[0]).getKtiId());
            }
        }, new ProgressAdapter(null, "", false));
        return hits;
    }
}
