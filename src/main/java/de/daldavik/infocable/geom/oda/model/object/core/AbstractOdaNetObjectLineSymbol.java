/*
 * Adds what net symbols drawn as lines have in common: a lazily built list of text symbols, a
 * location support for Tkn placement, and a stroke flag that picks the linetype. setRenderStroke
 * triggers renderStroke, which resolves a linetype through getOdaLineTypeObjectId and writes it
 * onto the entities of the block that the handle refers to. Pickability changes are applied to the
 * text children before the symbol itself. Subclasses supply the LineStyle that drives the linetype
 * choice.
 */
package de.daldavik.infocable.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLinetypeTable;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRenderingOption;
import de.daldavik.cafm.geom.oda.model.object.core.OdaLine;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.constants.OdaDefaultDashes;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public abstract class AbstractOdaNetObjectLineSymbol<T extends TextNetObject> extends AbstractOdaNetObject<T> implements OdaLine<T>, OdaTextSymbolParent {

  /**
   * Null until getTextSymbols first needs the list; removeAllTextSymbols sets it back to null, so
   * the next getTextSymbols starts a fresh empty list.
   */
  private ArrayList<OdaTextSymbol> odaTextSceneSymbols;
  private TknLocationSupport tknLocationSupport;
  /**
   * Read from the global StrokeRenderingOption at construction; later changes to that option do
   * not reach existing symbols through this field.
   */
  private boolean renderStroke = StrokeRenderingOption.getInstance().isStrokeRendering();

  public AbstractOdaNetObjectLineSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T netObject) {
    super(odaSceneCategory, odDbHandle, netObject);
  }

  @Override
  public final void setPickable(boolean b) {
    //Update children first
    getTextSymbols().stream()
            .filter(Pickable.class::isInstance)
            .map(Pickable.class::cast)
            .forEach(pickable -> pickable.setPickable(b));
    super.setPickable(b);
  }

  @Override
  public final TextNetObject getTextNetObject() {
    return getInstance();
  }

  @Override
  public final Collection<OdaTextSymbol> getTextSymbols() {
    // Returns the live list, so callers that add to it add children to this symbol.
    if (Objects.isNull(odaTextSceneSymbols)) {
      odaTextSceneSymbols = new ArrayList<>(2);
    }
    return odaTextSceneSymbols;
  }

  @Override
  public Collection<OdaTextSymbol> removeAllTextSymbols() {
    if (Objects.nonNull(odaTextSceneSymbols)) {
      // Hands back a copy of the children and detaches them. When no list exists yet, an empty
      // list is returned without creating one.
      Collection<OdaTextSymbol> odaTextSymbols = new ArrayList<>(odaTextSceneSymbols);
      odaTextSceneSymbols = null;
      return odaTextSymbols;
    }
    return Collections.emptyList();
  }


  public Tkn[] getTknPath() {
    // Returns an empty array here; the method is not final.
    return new Tkn[0];
  }

  public final TknLocationSupport getTknLocationSupport() {
    // A locality-based support is derived only for the Net scene type and only while none is set.
    // If no locality is found the field stays null and the lookup is retried on the next call. A
    // value given to setTknLocationSupport is returned as it is.
    if (getSceneType() == SceneType.Net
            && Objects.isNull(tknLocationSupport)) {
      Locality locality = LocalityUtil.getSceneRootLocality(getOdaSceneRoot());
      if (Objects.nonNull(locality)) {
        // The lambda captures the locality found now, so the support keeps returning that
        // locality.
        tknLocationSupport = () -> locality;
      }
    }
    return tknLocationSupport;
  }

  public final void setTknLocationSupport(TknLocationSupport tknLocationSupport) {
    this.tknLocationSupport = tknLocationSupport;
  }

  public abstract LineStyle getLineStyle();

  public abstract void setLineStyle(LineStyle lineStyle);

  public final boolean isRenderStroke() {
    return renderStroke;
  }

  public final void setRenderStroke(boolean renderStroke) {
    // Only a real change rewrites linetypes, because renderStroke opens every entity of the block
    // for write.
    if (this.renderStroke != renderStroke) {
      this.renderStroke = renderStroke;
      renderStroke();
    }
  }

  final void renderStroke() {
    // Any failure, for example a handle whose object is not a block reference and so fails the
    // cast, is logged rather than thrown, and the flag keeps its new value.
    try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
      OdDbObjectId odaLineTypeObjectId = getOdaLineTypeObjectId();
      // Without a line style there is no linetype, and the entities are left untouched.
      if (Objects.nonNull(odaLineTypeObjectId)) {
        OdDbObjectId odDbObjectId = getOdDbDatabase().getOdDbObjectId(getOdDbHandle());
        OdDbBlockReference odDbBlockReference = (OdDbBlockReference) odDbObjectId.safeOpenObject(OpenMode.kForWrite);
        // The entities live in the block definition referenced by the block reference, not in the
        // reference itself, so the definition is opened and iterated.
        OdDbBlockTableRecord odDbBlockTableRecord = (OdDbBlockTableRecord) odDbBlockReference.blockTableRecord().safeOpenObject(OpenMode.kForWrite);
        OdDbObjectIterator odDbObjectIterator = OdDbObjectIterator.cast(odDbBlockTableRecord.newIterator());
        for (odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
          final OdDbObjectId entityId = odDbObjectIterator.objectId();
          OdDbObject odDbObject = entityId.openObject(OpenMode.kForWrite);
          OdDbEntity odDbEntity = OdDbEntity.cast(odDbObject);
          // Every entity in the block gets the same linetype, whatever its entity type.
          odDbEntity.setLinetype(odaLineTypeObjectId);
        }
      }
    } catch (Throwable ex) {
      OdErrorLogger.logThrowable(ex);
    }
  }

  final OdDbObjectId getOdaLineTypeObjectId() {
    if (Objects.nonNull(getLineStyle())) {
      OdDbDatabase odDbDatabase = getOdDbDatabase();
      OdDbLinetypeTable odDbLinetypeTable = OdDbLinetypeTable.cast(odDbDatabase.getLinetypeTableId().safeOpenObject(OpenMode.kForRead));
      if (isRenderStroke()) {
        // With stroke rendering on, the style number selects a named dash pattern from
        // OdaDefaultDashes; otherwise the Durchgezogen pattern is used whatever the style.
        return odDbLinetypeTable.getAt(OdaDefaultDashes.getLineStyleName(getLineStyle().getLineStyleNumber()));
      }
      return odDbLinetypeTable.getAt(OdaDefaultDashes.Durchgezogen.getLineStyleName());
    }
    // Null when the subclass reports no line style.
    return null;
  }
}
