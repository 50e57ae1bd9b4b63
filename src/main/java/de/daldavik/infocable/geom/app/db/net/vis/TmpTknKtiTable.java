package de.daldavik.infocable.geom.app.db.net.vis;

import de.daldavik.cafm.geom.scene.view.SceneViewDimension;

import java.util.Arrays;
import java.util.Objects;

/**
 * 
 * Dies ist eine Auflistung der Tabellen zur Objektspeicherung ({@link de.daldavik.infocable.model.additional.TknKti TknKti})
 * zur NetView-Visualisierung. Jede Instanz dieser Enumeratorklasse repräsentiert eine Tabelle,
 * in der die für die NetView relevanten Token inklusive der Raumbezugsdaten (CPF_ID, GEB_ID und
 * ETG_ID) für eine Kategorie (2D: Ansicht für Netze, geschoss-, gebäude- oder lageplanbezogen;
 * 3D: Ansicht für Netze der aktuellen 3D-Szene) fortlaufend für derzeit sichtbare Szenen gehalten
 * werden.
 *
 */
@SuppressWarnings( "CanBeFinal" )
public enum TmpTknKtiTable {


	/**
	 * Each view dimension must map to exactly one constant, because getNetViewTmpTable returns the
	 * first match.
	 */
	TMP_TKN_KTI_2D( SceneViewDimension.TwoDimensional ),	
	TMP_TKN_KTI_3D( SceneViewDimension.ThreeDimensional );
	
	
	//**********************************************************************************************
	// Enum members
	
	/**
	 * {@link de.daldavik.cafm.geom.scene.view.SceneViewDimension SceneViewDimension}, mit der die hier
	 * erzeugte fortlaufende Tabelle der {@link de.daldavik.infocable.model.additional.TknKti TknKti}
	 * korrespondiert und die Interfaces, die via {@link #getNetViewTmpTable(SceneViewDimension)}
	 * abgefragt werden können, für die derzeit verwendeten Tabellen unterscheidet.
	 */
	private final SceneViewDimension sceneGraphViewDimension;
	
	//**********************************************************************************************
	// SQL query formatter for creating tmp table (TknKti):
	
	/**
	 * Query zur Erzeugung einer {@code TMP_TK*} Tabelle
	 * für {@link de.daldavik.infocable.model.additional.TknKti TknKti}.
	 * 
	 * <p><tt>declare 
	 * &nbsp; PRAGMA AUTONOMOUS_TRANSACTION;  
	 * &nbsp; tableName VARCHAR2(128) := '<i>nnnn</i>'; 
	 * &nbsp; begin
	 * &nbsp; execute immediate
	 * &nbsp; 'create global temporary table ' 
	 * || tableName
	 * || ' (TKN_ID NUMBER(38),'
	 * || '  TKN_ID_2 NUMBER(38),' 
	 * || '  TKN_NAME VARCHAR2(50),'
	 * || '  TKN_ART VARCHAR2(10),' 
	 * || '  KTI_ID NUMBER(38),' 
	 * || '  KT_ID NUMBER(38) default 0,' 
	 * || '  TRA_ID NUMBER(38),'
	 * || '  NKN_WINKEL FLOAT (126),' 
	 * || '  CPF_ID NUMBER(38) default 0,' 
	 * || '  GEB_ID NUMBER(38) default 0,' 
	 * || '  ETG_ID NUMBER(38) default 0,'
	 * || '  X FLOAT (126),' 
	 * || '  Y FLOAT (126),' 
	 * || '  Z FLOAT (126),' 
	 * || '  ENDE NUMBER(38) default 1)'
	 * || ' on commit preserve rows'; 
	 * end;
	 * </tt></p>
	 */
	static final String CREATE_TMP_TKN_KTI = 
			
			""
			+ "declare"
			
			+ "  PRAGMA AUTONOMOUS_TRANSACTION;"
			+ "  tableName VARCHAR2(128) := ?;"
			
			+ "begin"
			+ "  execute immediate"
			+ "    'create global temporary table ' || tableName ||"
			+ "    ' (TKN_ID NUMBER(38),' ||"
			+ "    '  TKN_ID_2 NUMBER(38),' ||" 
			+ "    '  TKN_NAME VARCHAR2(50),' ||"
			+ "    '  TKN_ART VARCHAR2(10),' ||"
			
			+ "    '  KTI_ID NUMBER(38),' ||"
			+ "    '  KT_ID NUMBER(38) DEFAULT 0,' ||"
			+ "    '  TRA_ID NUMBER(38),' ||"
			+ "    '  NKN_WINKEL FLOAT(126),' || " 
			
			+ "    '  CPF_ID NUMBER(38) DEFAULT 0,' ||" 
			+ "    '  GEB_ID NUMBER(38) DEFAULT 0,' ||"
			+ "    '  ETG_ID NUMBER(38) DEFAULT 0,' ||"
			
			+ "    '  X FLOAT(126),' ||"
			+ "    '  Y FLOAT(126),' ||"
			+ "    '  Z FLOAT(126),' ||"
			
			+ "    '  ENDE NUMBER(38) DEFAULT 1)' ||"
			
			+ "    'on commit preserve rows';"
			
			+ "end;";
	
	//**********************************************************************************************
	// Enum constructor
	
	/**
	 * @param viewDimension Dimensionsangabe
	 */
	TmpTknKtiTable( SceneViewDimension viewDimension ) {
		// This value is the only key used by getNetViewTmpTable.
		this.sceneGraphViewDimension = viewDimension;
	}

	//**********************************************************************************************
	// Getter
	public static TmpTknKtiTable getNetViewTmpTable( SceneViewDimension viewDimension ) {
		// get() throws NoSuchElementException when no constant carries the given dimension,
		// including null.
		return Arrays
				.stream( TmpTknKtiTable.values() )
				.filter( ( table ) -> Objects
						.equals( table.sceneGraphViewDimension,
								viewDimension ) ).findFirst().get();
	}
	
}
