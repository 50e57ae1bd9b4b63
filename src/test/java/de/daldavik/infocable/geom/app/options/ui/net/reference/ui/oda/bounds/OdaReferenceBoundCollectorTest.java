/*
 * Builds an in-memory drawing database with a visible layer and a switched-off layer, and puts one
 * line on each, in two blocks. It then builds a reference with one sub-reference and lets the
 * collector gather their bounds. The collector's showAll is run against a panel whose view only
 * records what is added to it. Exactly one drawable is expected, with the extents of the line on
 * the visible layer, widened about its centre.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.bounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsModel;
import com.opendesign.core.OdGsView;
import com.opendesign.core.OdRxObject;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdDbLinetypes;
import de.daldavik.oda.core.db.util.OdaGeomUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The bounds box of a reference drawing: it encloses the entities of the reference and its
 * sub-references that lie on layers that are switched on, and nothing else.
 */
class OdaReferenceBoundCollectorTest {

    /**
     * Adds a line from start to end to the block record that the util returns for the given name,
     * then puts the line on the given layer.
     */
    private static void line(OdDbDatabase database, String block, OdDbLayerTableRecord layer, OdGePoint3d start, OdGePoint3d end) {
        OdDbLine line = OdDbLine.createObject();
        line.setStartPoint(start);
        line.setEndPoint(end);
        OdDbBlockTableRecordUtil.createOdDbBlockTableRecord(database, block).appendOdDbEntity(line);
        line.setLayer(layer.objectId());
    }

    @Test
    void aSubReferenceWithAllItsEntitiesSwitchedOffAddsNothingToTheBox() {
        OdDbDatabase database = OdaSystemServices.createEmptyOdDbDatabase();
        OdDbLinetypes.initOdDbLinetypeTable(database);
        // The layer table has to be open for write before records can be added to it.
        OdDbLayerTable layers = OdDbLayerTable.cast(database.getLayerTableId().safeOpenObject(OpenMode.kForWrite));
        OdDbLayerTableRecord on = OdDbLayerTableRecord.createObject();
        on.setName("ON");
        layers.add(on);
        OdDbLayerTableRecord off = OdDbLayerTableRecord.createObject();
        off.setName("OFF");
        // Only this layer is switched off, so the line on it must be left out of the box.
        off.setIsOff(true);
        layers.add(off);
        // The block names carry the ids 7 and 8 that the reference and the sub-reference get
        // below. The visible line spans 10 in x and 20 in y.
        line(database, "REFERENCE_ID_7", on, new OdGePoint3d(10, 10, 0), new OdGePoint3d(20, 30, 0));
        line(database, "REFERENCE_ID_8", off, new OdGePoint3d(40, 40, 0), new OdGePoint3d(50, 50, 0));

        // Top reference with id 7 and scale 1. The sub-reference with id 8 shares its locality and
        // is linked both ways: parent set on the child, child added to the parent.
        DxfReference reference = new DxfReference(7, "plan.dxf", "P", new Area(new CompFile(1, "Site", 1000)));
        reference.setScale(1);
        DxfReference sub = new DxfReference(8, "sub.dxf", "S", reference.getLocality());
        sub.setParentDxfReference(reference);
        reference.addChild(sub);

        OdaReferenceBoundCollector collector = new OdaReferenceBoundCollector();
        // The collector is expected to report true once it has taken bounds from this reference.
        assertTrue(collector.addBounds(database, reference));
        List<OdRxObject> shown = new ArrayList<>();
        // This view only records each drawable it is given, so the test can count and measure what
        // showAll adds.
        OdGsView view = new OdGsView(null) {
            @Override
            public void add(OdRxObject drawable, OdGsModel model) {
                shown.add(drawable);
            }
        };
        // The panel supplies no model loader and returns the recording view as its main view,
        // which is all showAll needs here.
        collector.showAll(new JOdaSceneViewPanel<OdaSceneRoot, OdaSceneModel<OdaSceneRoot>>() {
            private static final long serialVersionUID = 1L;

            @Override
            protected UserModelLoader<OdaSceneRoot> getDefaultUserModelLoader() {
                return null;
            }

            @Override
            public OdGsView getMainOdGsView() {
                return view;
            }
        });

        // One drawable means the sub-reference, whose only line is on the switched-off layer,
        // added no box of its own.
        assertEquals(1, shown.size());
        OdGeExtents3d box = OdaGeomUtil.getOdGeExtents3d((OdDbEntity) shown.get(0));
        // the 10 by 20 of the line, widened by the tolerance of 5 per cent about its centre
        assertEquals(10.5, box.maxPoint().getX() - box.minPoint().getX(), 1e-9);
        // 20 in y times 1.05 gives 21.
        assertEquals(21, box.maxPoint().getY() - box.minPoint().getY(), 1e-9);
        // The x centre (10 + 20) / 2 = 15 must stay where it was after the widening.
        assertEquals(15, (box.maxPoint().getX() + box.minPoint().getX()) / 2, 1e-9);
    }
}
