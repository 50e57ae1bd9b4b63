/*
 * Stand-in for the call specifications with which the Oracle server publishes the program's Java
 * stored procedures (de.daldavik.infocable.oracle.imports.cable.ImportCable) as the functions of
 * the package IMPORTCABLE: oracle.server.StandInDatabase registers each method here as a Java
 * procedure IMPORTCABLE.<NAME> of the HSQLDB stand-in server that may write, with the function's
 * result as its first (OUT) parameter, as the stand-in holds functions that the driver calls
 * with {? = call ..}. Each runs ImportCable as the calling session has loaded it (JavaSession),
 * in that session and its transaction.
 */
package oracle.server;

import java.sql.Connection;

/**
 * Call specifications of ImportCable; the first parameter is the calling session, which HSQLDB
 * passes and the SQL procedure does not declare.
 */
public final class ImportCableCalls {

	/**
	 * Class of the stored procedures.
	 */
	static final String CLASS = "de.daldavik.infocable.oracle.imports.cable.ImportCable";

	private ImportCableCalls() {
	}

	public static void lastErrorText(Connection session, String[] result) throws Exception {
		result[0] = (String) JavaSession.call(session, CLASS, "lastErrorText");
	}

	public static void getVersion(Connection session, String[] result) throws Exception {
		result[0] = (String) JavaSession.call(session, CLASS, "getVersion");
	}

	public static void initPlanning(Connection session, Integer[] result, long plvId) throws Exception {
		result[0] = (Integer) JavaSession.call(session, CLASS, "initPlanning", plvId);
	}

	public static void initLocale(Connection session, Integer[] result, String langCode) throws Exception {
		result[0] = (Integer) JavaSession.call(session, CLASS, "initLocale", langCode);
	}

	public static void checkCableMatchKKabel(Connection session, Long[] result, String poiId1List,
			String poiId2List, long ktId) throws Exception {
		result[0] = (Long) JavaSession.call(session, CLASS, "checkCableMatchKKabel", poiId1List, poiId2List, ktId);
	}

	public static void getCableLengthKKabel(Connection session, Double[] result, String poiId1List,
			String poiId2List, double additional) throws Exception {
		result[0] = (Double) JavaSession.call(session, CLASS, "getCableLengthKKabel", poiId1List, poiId2List,
				additional);
	}

	public static void getCableListKKabel(Connection session, String[] result, String poiId1List,
			String poiId2List, double additional) throws Exception {
		result[0] = (String) JavaSession.call(session, CLASS, "getCableListKKabel", poiId1List, poiId2List,
				additional);
	}

	/**
	 * checkRunWay, whose last parameter, the length, is an OUT parameter.
	 */
	public static void checkRunWay(Connection session, Integer[] result, long ktiId1, long ktiId2, long ktId,
			int cCable, long nzId, String tknIdList, long ktiId, double additionalAbs, double additionalRel,
			Double[] length) throws Exception {
		double[] value = new double[1];
		result[0] = (Integer) JavaSession.call(session, CLASS, "checkRunWay", ktiId1, ktiId2, ktId, cCable, nzId,
				tknIdList, ktiId, additionalAbs, additionalRel, value);
		length[0] = value[0];
	}

	public static void getFirstTknIdOnRun(Connection session, Long[] result, long ktiIdRoot, String cableTrayName,
			boolean sameFloor) throws Exception {
		result[0] = (Long) JavaSession.call(session, CLASS, "getFirstTknIdOnRun", ktiIdRoot, cableTrayName,
				sameFloor);
	}

	public static void importCable(Connection session, Integer[] result, String poiId1List, String poiId2List,
			int cableClass, long ktId, long heId, long liId, String cableName, double freiLae, int cCable,
			int cConnections, long algIdCore, long algIdWire, long ltId, long nzId, long usId, String tknIdList,
			long ktiId, double additionalAbs, double additionalRel, boolean virtual, int portNameType, long sgId,
			String swgName) throws Exception {
		result[0] = (Integer) JavaSession.call(session, CLASS, "importCable", poiId1List, poiId2List, cableClass,
				ktId, heId, liId, cableName, freiLae, cCable, cConnections, algIdCore, algIdWire, ltId, nzId, usId,
				tknIdList, ktiId, additionalAbs, additionalRel, virtual, portNameType, sgId, swgName);
	}
}
