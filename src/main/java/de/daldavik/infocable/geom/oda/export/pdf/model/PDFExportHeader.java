/*
 * Produces the header text for a PDF export from the view being exported. A net view is described
 * by its locality, and a floor is prefixed with its building's name. A rack view shows a resource
 * label, followed by the rack's text when exactly one rack is shown. Any other panel yields an
 * empty header.
 */
package de.daldavik.infocable.geom.oda.export.pdf.model;

import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.infocable.geom.oda.export.res.OdaExportResourceUtil;
import de.daldavik.infocable.geom.oda.view.front.OdaRackView;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Optional;

public interface PDFExportHeader {
	default String getHeader(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
		if (jOdaSceneViewPanel instanceof OdaNetView) {
			return getNetViewHeader((OdaNetView) jOdaSceneViewPanel);
		}
		else if (jOdaSceneViewPanel instanceof OdaRackView) {
			return getRackViewHeader((OdaRackView) jOdaSceneViewPanel);
		}
		return "";
	}

	default String getNetViewHeader(OdaNetView odaNetView) {
		return localityToString(odaNetView.getInstance());
	}

	/**
	 * Floors are tested first. Any other locality, null included, yields a fixed resource text.
	 */
	default String localityToString(Locality locality) {
		if (locality instanceof Floor) {
			return floorToString((Floor) locality);
		}
		else if (locality instanceof Building) {
			return buildingToString((Building) locality);
		}
		else if (locality instanceof Area) {
			return areaToString((Area) locality);
		}
		return OdaExportResourceUtil.getString("29fe6622-a40a-4771-b7f8-4eb512ae6545");
	}

	default String floorToString(Floor floor) {
		// Expects the floor to have a building, since buildingToString dereferences it without a
		// check.
		return String.format("%s %s", buildingToString(floor.getBuilding()), floor.getName());
	}

	default String buildingToString(Building building) {
		return building.getName();
	}

	default String areaToString(Area area) {
		return area.getName();
	}

	default String compFileToString(CompFile compFile) {
		// Adds a trailing space after the name. A null file or a null name gives an empty string.
		return Optional.ofNullable(compFile).map(CompFile::getName).map(name -> String.format("%s ", name)).orElse("");
	}

	default String getRackViewHeader(OdaRackView odaRackView) {
		// With zero or several instances, or no text for the single one, only the label is
		// returned.
		if (odaRackView.getInstance().size() == 1) {
			return IfcaStringConverter.getText(odaRackView.getInstance().get(0))
					.map(ktiName -> OdaExportResourceUtil.getString("efe080da-f232-4c4e-bb31-606b305603a3") + ": " + ktiName)
					.orElseGet(() -> OdaExportResourceUtil.getString("efe080da-f232-4c4e-bb31-606b305603a3"));
		}

		return OdaExportResourceUtil.getString("efe080da-f232-4c4e-bb31-606b305603a3");
	}
}
