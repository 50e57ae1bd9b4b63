/*
 * Builds ODA line entities between two points and styles them from a LineStyle. It inherits a
 * name-to-handle cache of linetypes, so createOdDbLine resolves the linetype through that cache
 * and then applies scale, colour and line weight.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.model.object.core.OdDbObjectEreaser;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.oda.core.db.util.OdaConverter;

import javax.vecmath.Point3d;

public class OdDbLineFactory extends OdDbLinetypeOdDbObjectIdMap implements OdDbObjectEreaser, OdaConverter {

	private static final long serialVersionUID = 7461537174571898239L;

	public OdDbLineFactory(OdDbDatabase odDbDatabase) {
		super(odDbDatabase);
	}
	
	/**
	 * Database defaults are applied before the points and the style, so the style values set below
	 * override whatever the defaults set. Coordinates are copied one by one into ODA points,
	 * keeping z.
	 */
	public OdDbLine createOdDbLine( OdDbDatabase odDbdatabase, LineStyle lineStyle, Point3d startPoint3d, Point3d endPoint3d) {
		OdDbLine odDbLine = OdDbLine.createObject();
		odDbLine.setDatabaseDefaults(odDbdatabase);
		odDbLine.setStartPoint( new OdGePoint3d(startPoint3d.getX(), startPoint3d.getY(), startPoint3d.getZ()));
		odDbLine.setEndPoint( new OdGePoint3d(endPoint3d.getX(), endPoint3d.getY(), endPoint3d.getZ()));
		setLineStyle(odDbdatabase, odDbLine, lineStyle);
		return odDbLine;
	}
	
	private void setLineStyle(OdDbDatabase odDbDatabase, OdDbLine odDbLine, LineStyle lineStyle) {
		
		final OdDbObjectId lineTypeOdDbObjectId = this.getLineTypeOdDbObjectId(odDbDatabase, lineStyle);
		final int odaLineWidth = lineStyle.getOdaLineWidth();
		
		// The linetype id comes from the inherited cache and is null when the style name is not in
		// the linetype table; the linetype scale is fixed at 1.0 for every line.
		odDbLine.setLinetype(lineTypeOdDbObjectId, true);
		odDbLine.setLinetypeScale(1.0, true);
		odDbLine.setColor(lineStyle.getOdCmColor(), true);
		// Linienstärke nur setzen, wenn sie sich unterscheidet
		if ( odDbLine.lineWeight() != odaLineWidth ) {
			odDbLine.setLineWeight(odaLineWidth);
		}
	}

	/**
	* This class cannot be cloned.
	* @return throws UnsupportedOperationException
	*/
	@Override
	public Object clone() {
		throw new UnsupportedOperationException("clone not supported!");
	}
		
}
