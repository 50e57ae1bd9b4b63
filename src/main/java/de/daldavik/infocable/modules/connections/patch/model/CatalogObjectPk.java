/*
 * Wraps a catalog object with three settable values: a variable flag, a double and a location. Id
 * and name come from the wrapped object. Equality depends only on the wrapped catalog object.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.records.Location;

/**
 * Erweiterung eines CatalogObjects. Dies dient dazu, für einen Datensatz in der
 * Tabelle tmp_kti_kti_ch zusätzliche Daten im Bezug auf das darin
 * referenzierte Kabelobjekt zu halten.
 *
 */
public class CatalogObjectPk {
	CatalogObject catalogObject;
	boolean isVariable;
	double kKLaeM;
	Location poLage;

	public CatalogObjectPk(CatalogObject co) {
		this.catalogObject = co;
	}

	public CatalogObject getCatalogObject() {
		return this.catalogObject;
	}

	public long getId() {
		return catalogObject.getId();
	}

	public String getName() {
		return catalogObject.getName();
	}

	public boolean isVariable() {
		return isVariable;
	}

	public void setVariable(boolean isVariable) {
		this.isVariable = isVariable;
	}

	public double getkKLaeM() {
		return kKLaeM;
	}

	public void setkKLaeM(double kKLaeM) {
		this.kKLaeM = kKLaeM;
	}

	public Location getPoLage() {
		return poLage;
	}

	public void setPoLage(Location poLage) {
		this.poLage = poLage;
	}

	/**
	 * Same reference is equal; otherwise another CatalogObjectPk is equal when its catalog object
	 * is, whatever its flag, double or location. Null or another type gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean rc = super.equals(obj);
		if (!rc) {
			if (obj instanceof CatalogObjectPk) {
				rc = catalogObject.equals(((CatalogObjectPk) obj).getCatalogObject());
			}
		}
		return rc;
	}
}
