/*
 * Updates how WTest symbols look in every open net view. Some entry points edit the drawing blocks
 * whose names start with the WTest class prefix, bringing the hatch visibility and the circle
 * radius, with its two cross lines, in line with their options. Others toggle the visibility of
 * the OdaWTest scene symbols in the MESSWERT category. Both paths create an OpenGLDisplay per view
 * database and do their work in its before-update callback, so the edits happen just before that
 * display redraws. The class holds no mutable state and is reached as a lazily created singleton.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.wtest;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbHatch;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbSymbolTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLDisplay;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WTestDiameterOption;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WTestOnlyShowOption;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WTestShowHatchOption;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaNetObjectRecordName;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWTest;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class OdaWTestDisplay {
    /**
     * Any block record whose name starts with this prefix is treated as a WTest symbol block.
     */
    private static final String MESSWERT_SYMBOL_NAME_PREFIX = OdaNetObjectRecordName.createClassPrefix(WTest.class);
    private static final Predicate<OdDbSymbolTableRecord> PREDICATE_MESSWERT_SYMBOL =
            either -> either.getName().startsWith(MESSWERT_SYMBOL_NAME_PREFIX);

    private OdaWTestDisplay() {
        // EMPTY
    }

    public static OdaWTestDisplay getInstance() {
        return OdaWTestDisplayHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and the JVM's
     * class initialization keeps that to a single instance across threads.
     */
    private static class OdaWTestDisplayHolder {
        private static final OdaWTestDisplay INSTANCE = new OdaWTestDisplay();
    }

    /**
     * Sets each hatch in every matching block to the visibility from WTestShowHatchOption. Hatches
     * that already match are skipped, so only changed ones are marked modified. An error is logged
     * for that block and does not stop the other blocks.
     */
    public void invalidateHatchVisibility() {
        messWertSymbolReactor(messwertBlockTableRecord -> {
            try (var autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
                var odDbObjectIterator = OdDbBlockTableRecord.cast(messwertBlockTableRecord).newIterator();
                for (odDbObjectIterator.start(true, true); !odDbObjectIterator.done();
                     odDbObjectIterator.step(true, true)) {

                    // Opened for write because the visibility may be changed below.
                    var odDbEntity = odDbObjectIterator.entity(OpenMode.kForWrite);
                    if (odDbEntity.isKindOf(OdDbHatch.desc()) && odDbEntity.visibility() != WTestShowHatchOption.getInstance().getVisibility()) {
                        odDbEntity.setVisibility(WTestShowHatchOption.getInstance().getVisibility());
                        OdGsModelNotification.onModified(odDbEntity, messwertBlockTableRecord);
                    }
                }
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        });
    }

    /**
     * Scans a matching block for its circle, hatch and cross lines. If the circle radius differs
     * from WTestDiameterOption, it sets the new radius, marks the hatch modified and re-centers
     * both lines so each spans 0.8 of the radius on either side of the center.
     */
    public void invalidateCircleRadius() {
        messWertSymbolReactor(messwertBlockTableRecord -> {
            try (var autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {

                var odDbObjectIterator = OdDbBlockTableRecord.cast(messwertBlockTableRecord).newIterator();

                OdDbCircle odDbCircle = null;
                OdDbHatch odDbHatch = null;
                OdDbLine odDbLine1 = null;
                OdDbLine odDbLine2 = null;

                // If a block holds several circles or hatches, the last one found is used. The
                // first line becomes odDbLine1 and every later line overwrites odDbLine2.
                for (odDbObjectIterator.start(true, true); !odDbObjectIterator.done();
                     odDbObjectIterator.step(true, true)) {

                    var odDbEntity = odDbObjectIterator.entity(OpenMode.kForWrite);

                    if (odDbEntity.isKindOf(OdDbCircle.desc())) {
                        odDbCircle = OdDbCircle.cast(odDbEntity);
                    } else if (odDbEntity.isKindOf(OdDbHatch.desc())) {
                        odDbHatch = OdDbHatch.cast(odDbEntity);
                    } else if (odDbEntity.isKindOf(OdDbLine.desc())) {
                        if (Objects.isNull(odDbLine1)) {
                            odDbLine1 = OdDbLine.cast(odDbEntity);
                        } else {
                            odDbLine2 = OdDbLine.cast(odDbEntity);
                        }
                    }
                }

                if (Objects.nonNull(odDbCircle) && odDbCircle.radius() != WTestDiameterOption.getInstance().getRadiusM()) {
                    odDbCircle.setRadius(WTestDiameterOption.getInstance().getRadiusM());
                    OdGsModelNotification.onModified(odDbCircle, messwertBlockTableRecord);

                    if (Objects.nonNull(odDbHatch)) {
                        // The hatch itself is not edited; it is only reported as modified so it is
                        // redrawn along with the changed circle.
                        OdGsModelNotification.onModified(odDbHatch, messwertBlockTableRecord);
                    }

                    if (Objects.nonNull(odDbLine1)) {
                        updateOdDbLine(messwertBlockTableRecord, odDbLine1, odDbCircle.center(), odDbCircle.radius() * 0.8, 0.0);
                    }

                    if (Objects.nonNull(odDbLine2)) {
                        updateOdDbLine(messwertBlockTableRecord, odDbLine2, odDbCircle.center(), 0.0, odDbCircle.radius() * 0.8);
                    }
                }

            } catch (Exception e) {
                OdErrorLogger.logThrowable(e);
            }
        });
    }

    /**
     * Places the line symmetrically around the center, from center minus (dX, dY) to center plus
     * (dX, dY), keeping the center's Z. A dX of 0 gives a vertical line and a dY of 0 a horizontal
     * one.
     */
    private static void updateOdDbLine(OdDbSymbolTableRecord messwertBlockTableRecord,
                                       OdDbLine odDbLine,
                                       OdGePoint3d center,
                                       double dX, double dY) {

        odDbLine.setStartPoint(new OdGePoint3d(center.getX() - dX, center.getY() - dY, center.getZ()));
        odDbLine.setEndPoint(new OdGePoint3d(center.getX() + dX, center.getY() + dY, center.getZ()));

        OdGsModelNotification.onModified(odDbLine, messwertBlockTableRecord);
    }

    /**
     * Runs the consumer on each WTest block in each net view database, inside one memory
     * transaction. An exception escaping a display ends the loop, so the remaining databases are
     * skipped. The consumers shown here catch their own exceptions.
     */
    private void messWertSymbolReactor(Consumer<OdDbSymbolTableRecord> messWertSymbolConsumer) {

        try (var autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {

            for (var odDbDatabase : odaNetDatabases()) {
                var openGLDisplay = createOdaDisplay(odDbDatabase, messWertSymbolConsumer);
                openGLDisplay.display();
            }

        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * Returns an Iterable whose iterator builds a fresh stream on each call, so each loop sees the
     * views open at that moment. distinct removes duplicate views, not duplicate databases.
     */
    private Iterable<OdDbDatabase> odaNetDatabases() {
        return () -> SceneViewObserver.getInstance()
                .stream(OdaNetView.class)
                .distinct()
                .map(JOdaSceneViewPanel::getOdDbDatabase)
                .iterator();
    }

    /**
     * The consumer is not run here; it is registered to run when the display updates its graphics
     * device.
     */
    private OpenGLDisplay createOdaDisplay(OdDbDatabase odDbDatabase, Consumer<OdDbSymbolTableRecord> messWertSymbolConsumer) {
        var openGLDisplay = new OpenGLDisplay(odDbDatabase);
        openGLDisplay.beforeUpdateOdGsDevice((jOdaSceneViewPanel, openGLEventHandler) ->
                updateBeforeDisplay(jOdaSceneViewPanel, messWertSymbolConsumer));
        return openGLDisplay;
    }

    /**
     * Walks the whole block table opened for read and opens each record for write. Only records
     * whose names match the prefix are passed to the consumer.
     */
    private void updateBeforeDisplay(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel,
                                     Consumer<OdDbSymbolTableRecord> messwertSymbolConsumer) {

        OdDbDatabase odDbDatabase = jOdaSceneViewPanel.getOdDbDatabase();
        var odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbDatabase, OpenMode.kForRead);

        var odDbSymbolTableIterator = odDbBlockTable.newIterator();

        for (odDbSymbolTableIterator.start(); !odDbSymbolTableIterator.done(); odDbSymbolTableIterator.step()) {
            var messwertBlockTableRecord = odDbSymbolTableIterator.getRecord(OpenMode.kForWrite);

            if (PREDICATE_MESSWERT_SYMBOL.test(messwertBlockTableRecord)) {
                messwertSymbolConsumer.accept(messwertBlockTableRecord);
            }
        }
    }

    /**
     * Shows every WTest symbol unless WTestOnlyShowOption is set, in which case all of them are
     * hidden.
     */
    public void setAllWTestSeriesVisibility() {
        invalidateAndDisplay(this::setVisibility);
    }

    /**
     * Changes only the symbols whose model instance equals wTest.
     */
    public void setWTestSeriesVisibility(WTest wTest, boolean visbility) {
        invalidateAndDisplay(jOdaSceneViewPanel -> setVisibility(jOdaSceneViewPanel, wTest, visbility));
    }

    /**
     * Follows the same per-view display pattern as messWertSymbolReactor, but hands the consumer
     * the view panel and opens no memory transaction or error handler of its own.
     */
    private void invalidateAndDisplay(Consumer<JOdaSceneViewPanel<?, ?>> consumer) {
        SceneViewObserver.getInstance()
                         .stream(OdaNetView.class)
                         .distinct()
                         .forEach(either -> {
                            var openGLDisplay = new OpenGLDisplay(either.getOdDbDatabase());
                            openGLDisplay.beforeUpdateOdGsDevice(((jOdaSceneViewPanel, openGLHandler) ->
                                                        consumer.accept(jOdaSceneViewPanel)));
                            openGLDisplay.display();
                         });
    }

    private void setVisibility(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        // A view without a MESSWERT category is left untouched, and other symbol types in that
        // category are filtered out.
        Optional.ofNullable(jOdaSceneViewPanel.getOdaSceneRoot().getOdaSceneCategory(NetCategory.MESSWERT))
                .ifPresent(odaSceneCategory -> odaSceneCategory.getOdaSceneSymbols().stream()
                        .filter(OdaWTest.class::isInstance)
                        .map(OdaWTest.class::cast)
                        .forEach(odaWTest -> odaWTest.setVisible(!WTestOnlyShowOption.getInstance().getValue())));
    }

    private void setVisibility(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, WTest wTest, boolean visbility) {
        Optional.ofNullable(jOdaSceneViewPanel.getOdaSceneRoot().getOdaSceneCategory(NetCategory.MESSWERT))
                .ifPresent(odaSceneCategory -> odaSceneCategory.getOdaSceneSymbols().stream()
                        .filter(OdaWTest.class::isInstance)
                        .map(OdaWTest.class::cast)
                        .filter(odaWTest -> odaWTest.getInstance().equals(wTest))
                        .forEach(odaWTest -> odaWTest.setVisible(visbility)));
    }


}
