package de.daldavik.infocable.geom.app.db.net.vis;

import de.daldavik.cafm.geom.scene.view.SceneViewDimension;

import java.util.Arrays;
import java.util.Objects;

/**
 * 
 * Dies ist eine Auflistung der Tabellen zur Objektspeicherung ({@link de.daldavik.infocable.model.additional.TknCpf TknCpf})
 * zur NetView-Visualisierung. Jede Instanz dieser Enumeratorklasse repräsentiert eine Tabelle,
 * in der die für die NetView relevanten Token inklusive der Raumbezugsdaten (CPF_ID, GEB_ID und
 * ETG_ID) für eine Kategorie (2D: Ansicht für Labels, geschoss-, gebäude- oder lageplanbezogen;
 * 3D: Ansicht für Labels der aktuellen 3D-Szene) fortlaufend für derzeit sichtbare Szenen gehalten
 * werden.
 *
 */
@SuppressWarnings( "CanBeFinal" )
public enum TmpTknCpfTable {

	//**********************************************************************************************
	// 2D/3D Modus:
	// Token (TknCpf) für Labels
	
	TMP_TKNCPF_2D( SceneViewDimension.TwoDimensional ),
	
	/**
	 * Each view dimension must map to exactly one constant, because getNetViewTmpTable returns the
	 * first match.
	 */
	TMP_TKNCPF_3D( SceneViewDimension.ThreeDimensional );
	
	//**********************************************************************************************
	// Enum members
	
	/**
	 * {@link de.daldavik.cafm.geom.scene.view.SceneViewDimension SceneViewDimension}, mit der die hier
	 * erzeugte fortlaufende Tabelle der {@link de.daldavik.infocable.model.additional.TknCpf TknCpf}
	 * korrespondiert und die Interfaces, die via {@link #getNetViewTmpTable(SceneViewDimension)}
	 * abgefragt werden können, für die derzeit verwendeten Tabellen unterscheidet.
	 */
	private final SceneViewDimension sceneGraphViewDimension;
	
	//**********************************************************************************************
	// SQL query formatter for creating tmp table (TknCpf):
	
	/**
	 * Query zur Erzeugung einer {@code TMP_TK*} Tabelle
	 * für {@link de.daldavik.infocable.model.additional.TknCpf TknCpf}.
	 * 
	 * <p><tt>declare 
	 * &nbsp; PRAGMA AUTONOMOUS_TRANSACTION;  
	 * &nbsp; tableName VARCHAR2(128) := '<i>nnnn</i>'; 
	 * &nbsp; begin
	 * &nbsp; execute immediate 
	 * &nbsp; 'create global temporary table '  || tableName
	 * || ' (TKN_ID NUMBER(38), '
	 * || ' TKN_NAME VARCHAR2(50), '
	 * || ' TKN_ART VARCHAR2(10), '
	 * || ' CPF_ID NUMBER(38) default 0, ' 
	 * || ' GEB_ID NUMBER(38) default 0, '
	 * || ' ETG_ID NUMBER(38) default 0, '
	 * || ' X FLOAT (126),'
	 * || ' Y FLOAT (126),'
	 * || ' Z FLOAT (126),'
	 * || ' ENDE NUMBER(38) default 1)' 
	 * || ' on commit preserve rows';
	 * end;
	 * </tt></p>	 
	 */
	static final String CREATE_TMP_TKNCPF = 
			
			""
			+ "declare"
			+ "  PRAGMA AUTONOMOUS_TRANSACTION;"
			+ "  tableName VARCHAR2(128) := ?;"
			
			+ "begin"
			+ "  execute immediate"
			+ "    'create global temporary table ' || tableName ||"
			+ "    ' (TKN_ID NUMBER(38),' ||"
			+ "    '  TKN_NAME VARCHAR2(50),' ||"
			+ "    '  TKN_ART VARCHAR2(10),' ||"
			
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
	TmpTknCpfTable( SceneViewDimension viewDimension ) {
		// This value is the only key used by getNetViewTmpTable.
		this.sceneGraphViewDimension = viewDimension;
	}

	//**********************************************************************************************
	// Getter
	public static TmpTknCpfTable getNetViewTmpTable( SceneViewDimension viewDimension ) {
		// get() throws NoSuchElementException when no constant carries the given dimension,
		// including null.
		return Arrays
				.stream( TmpTknCpfTable.values() )
				.filter( ( table ) -> Objects
						.equals( table.sceneGraphViewDimension,
								viewDimension ) ).findFirst().get();
	}
	
}
