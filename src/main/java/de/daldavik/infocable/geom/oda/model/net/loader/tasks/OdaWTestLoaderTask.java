/*
 * Loads the WLAN tests (WTest) of the instance's locality into the ODA net database. getWTests
 * gathers the tests of each test series of the locality, series by series. perform then creates
 * one ODA net object per test through OdaWTestFactory inside a single memory transaction, and only
 * when at least one test exists. Unlike the other loaders here, nothing is caught, so SQL errors
 * and factory failures propagate out of perform.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.wlan.TestSeriesDatabaseMethods;
import de.daldavik.infocable.database.methods.wlan.WTestDatabaseMethods;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.wtest.OdaWTestFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.wlan.TestSeries;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link WTest} loader task.
 */
public class OdaWTestLoaderTask extends AbstractOdaLocalityLoaderTask {

    final static String IDENTIFIER = OdaWTestLoaderTask.class.getSimpleName();

    public OdaWTestLoaderTask(IfcaDatabase database, OdaNetViewRoot netSceneSymbolRoot) {
        super(IDENTIFIER, database, netSceneSymbolRoot);
    }

    @Override
    public void perform() throws Throwable {
	final List<WTest> wTests = getWTests();
	if (!wTests.isEmpty()) {
	    addWTestToOdaDatabase((OdaIfcaSceneRootObject) getSceneRootObject(), wTests);
	}
    }

    private List<WTest> getWTests() throws SQLException {
        TestSeriesDatabaseMethods testSeriesDatabaseMethods = TestSeriesDatabaseMethods.getInstance(getDatabase());
	List<WTest> wTests = new ArrayList<>(2);
	// One query per test series, and the tests are appended in series order.
	for (TestSeries testSeries : testSeriesDatabaseMethods.getLocalityTestSeries(getInstance())) {
	    wTests.addAll(getWTests(testSeries));
	}
	return wTests;
    }

    private List<WTest> getWTests(TestSeries testSeries) throws SQLException {
        WTestDatabaseMethods wTestDatabaseMethods = WTestDatabaseMethods.getInstance(getDatabase());
	return wTestDatabaseMethods.getWTests(testSeries);
    }

    private void addWTestToOdaDatabase(final OdaIfcaSceneRootObject<?> odaIfcaRootObject, final Collection<WTest> wTests) throws Throwable {
	// try-with-resources closes the transaction even when the factory throws, and the exception
	// still reaches the caller.
	try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
	    // One factory serves every test in this transaction.
	    OdaWTestFactory odaWTestFactory = new OdaWTestFactory(odaMemoryTransaction);
	    for (WTest wTest : wTests) {
		odaWTestFactory.createOdaNetObject(odaIfcaRootObject, wTest);
	    }
	}
    }
}
