/*
 * Binds a text database object to a block reference that holds a multiline text entity, and keeps
 * the drawing in line with that object. invalidate pushes text, color, height, absolute location,
 * angle and scale into the drawing. Each setter reports whether it changed anything, and the
 * graphics model is notified for the block table record or the block reference only when something
 * in that part changed. Location queries go to a lazily created OdaTextLocationWrapper around this
 * symbol. The absolute location is the text's own translation plus its parent's location, and
 * drawing entities are looked up by handle, opened for read or write, on each call.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.primitive.AbstractOdaSymbol;
import de.daldavik.cafm.geom.oda.model.object.properties.OdaTransformable;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.PointGeometry;
import de.daldavik.cafm.geom.scene.properties.SelectableStatus;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.factory.TextFactory;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.oda.model.factories.text.OdDbMTextFactory;
import de.daldavik.infocable.geom.oda.model.object.core.text.location.text.OdaTextLocation;
import de.daldavik.infocable.geom.oda.model.object.core.text.location.text.OdaTextLocationWrapper;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Color;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public abstract class OdaTextSymbol extends AbstractOdaSymbol<TextDbObject> 
		implements
			TextSymbol, 
			OdaTextLocation, 
			OdaTransformable,
			PointGeometry, 
			Invalidatable {
	
	// #####################
	// @ ATTTRIBUTES NON-TRANSIENT
	// #####################
	
		private SelectableStatus selectableStatus = SelectableStatus.DEFAULT;
		
	// #####################
	// @ ATTRIBUTES TRANSIENT
	// #####################
	
		private TextSymbolParent<?> textSymbolParent;
		/**
		 * Created on first use by getOdaTextLocation; read it through that method, not directly.
		 */
		private OdaTextLocation delegate;
		
	// #####################
	// @ CONSTRUCTOR
	// #####################
		
	public OdaTextSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, TextDbObject textDbObject) {
		super(odaSceneCategory, odDbHandle, textDbObject);
	}
	
	// #####################
	// @ INHERITANCE
	// #####################
	
		@Override
		public void invalidate() {
			// Hidden symbols are skipped entirely, so their drawing entities keep their old values
			// until invalidate runs while the symbol is visible.
			if (this.isVisible()) {
				// All reads and writes below run inside one memory transaction, which
				// try-with-resources closes when the block ends, also when something is thrown.
				try(AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
					
					// Apply manipulations before notification
					boolean textChanged = this.setOdDbMTextContents(this.getInstanceText());
					// Runs after the text update: changing the color writes the current contents
					// back, and at this point those are the contents just set.
					boolean colorChanged = this.setOdCmColor();
					boolean heightChanged = this.setOdDbMTextHeight(this.getTextHeightM());
					
					// Every setter runs as its own statement, so all six properties are brought up
					// to date even when an earlier one already reported a change.
					boolean translationChanged = this.setTranslation(this.getAbsolutLocationInMeter());
					boolean angleChanged = this.setAngle(this.getRadians());
					boolean scaleChanged = this.setScale(this.getTextDbObjectScale());
					
					// Contents, color and height belong to the block table record, while placement
					// belongs to the block reference, so each is notified separately and only when
					// one of its own values changed.
					if(textChanged || colorChanged || heightChanged) {
						this.getOdDbBlockTableRecord(OpenMode.kForWrite).ifPresent(
								OdGsModelNotification::onModified);
					}
					
					if(translationChanged || angleChanged || scaleChanged) {
						this.getOdDbBlockReference(OpenMode.kForWrite).ifPresent(
								OdGsModelNotification::onModified);
					}
					
				} catch (Throwable ex) {
					// Failures, including errors, go to the logger instead of propagating, and
					// values written before the failure stay written.
					OdErrorLogger.logThrowable(ex);
				}
			}
		}
		
	// #####################
	// @ CLIENT BEHAVIOUR
	// #####################
		
		protected String getInstanceText() {
			// Protected source of the text pushed by invalidate; by default the instance's own
			// text.
			return this.getInstance().getText();
		}
		
		@Override
		public double getTextHeightM() {
			return this.getOdaTextLocation().getTextHeightM();
		}
		
		protected double getRadians() {
			// The stored angle is in degrees; 90 becomes about 1.5708 radians before it reaches
			// the block reference.
			return Math.toRadians(this.getInstance().getAngle());
		}
		
		protected OdGeScale3d getTextDbObjectScale() {
			// Falls back to DEFAULT_SCALE when the location provides no scale factors.
			return Optional.ofNullable(this.getOdaTextLocation().getBlockReferenceScaleFactors()).orElseGet(() -> 
					OdaTransformable.DEFAULT_SCALE);
		}
		
		protected Point3d getAbsolutLocationInMeter() {
			Point3d textObjectTranslationM = this.getTextDbObjectTranslation();
			Point3d parentLocationM = this.getTextParentLocationInMeter();
			// Adds the parent location to the translation point and returns that point. A
			// translation of (1, 2, 0) with the parent at (10, 20, 0) gives (11, 22, 0), and a
			// missing parent location counts as the origin.
			textObjectTranslationM.add(parentLocationM);
			return textObjectTranslationM;
		}
		
		@Override
		public TextSymbolParent<?> getTextSymbolParent() {
			return this.textSymbolParent;
		}
		
		public void setTextSymbolParent(TextSymbolParent<?> textSymbolParent) {
			this.textSymbolParent = textSymbolParent;
		}
		
	// #####################
	// @ ODA-TEXT-OBJECT-SPECIFICS
	// #####################
		
		@Override
		public Point3d getTextParentLocationInMeter() {
			// Never returns null: an absent parent location becomes a new (0, 0, 0) point.
			return Optional.ofNullable(this.getOdaTextLocation().getTextParentLocationInMeter()).orElseGet(() -> new Point3d());
		}
		
		@Override
		public void subOdaVirtualNull(Point3d point3dInMeter) {
			this.getOdaTextLocation().subOdaVirtualNull(point3dInMeter);
		}
		
		@Override
		public OdGeScale3d getBlockReferenceScaleFactors() {
			return this.getOdaTextLocation().getBlockReferenceScaleFactors();
		}
		
		private OdaTextLocation getOdaTextLocation() {
			if(Objects.isNull(this.delegate)) {
				// Built once per symbol around this instance and reused for all later location
				// calls.
				this.delegate = new OdaTextLocationWrapper(this);
			}
			return this.delegate;
		}
	
	// #####################
	// @ BLOCK REFERENCE SPECIFICS
	// #####################
		
		@Override
		public OdGeMatrix3d getTransform() {
			// Without a block reference, a newly constructed matrix is returned instead of null.
			return this.getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::blockTransform).
					orElseGet(() -> new OdGeMatrix3d());
		}
		
		@Override
		public boolean setAngle(double newRadians) {
			OdDbBlockReference blockReference = this.getOdDbBlockReference(OpenMode.kForWrite).orElse(null);
			// Returns true only when a block reference exists, its rotation differs from the new
			// value under exact double comparison, and setting it does not throw. invalidate uses
			// this flag to decide whether to notify.
			if(Objects.nonNull(blockReference) && blockReference.rotation() != newRadians) {
				try {
					blockReference.setRotation(newRadians);
					return true;
				} catch (Throwable ex) {
					OdErrorLogger.logThrowable(ex);
				}
			}
			return false;
		}
		
		public double getAngle() {
			return this.getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::rotation).orElse(0D);
		}
		
		@Override
		public boolean setScale(OdGeScale3d newOdGeScale3d) {
			OdDbBlockReference blockReference = this.getOdDbBlockReference(OpenMode.kForWrite).orElse(null);
			// Same pattern as setAngle, with isNotEqual deciding whether the scale factors differ.
			if(Objects.nonNull(blockReference) && blockReference.scaleFactors().isNotEqual(newOdGeScale3d)) {
				try {
					blockReference.setScaleFactors(newOdGeScale3d);
					return true;
				} catch (Throwable ex) {
					OdErrorLogger.logThrowable(ex);
				}
			}
			return false;
		}
		
		@Override
		public OdGeScale3d getScale() {
			return this.getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::scaleFactors).
					orElseGet(() -> new OdGeScale3d());
		}
		
		public Double getMinZHeight() {
			// Uses the Z of the block reference position; without a block reference, the Z of a
			// default-constructed point.
			return this.getTranslation().getZ();
		}
		
		public Double getDistance(Point3d point3d) {
			return this.getTranslation().distance(point3d);
		}
		
		@Override
		public boolean setTranslation(Point3d newTranslation) {
			// Converts to the ODA point type and goes through setPosition, so the same change
			// check and return flag apply.
			return this.setPosition(OdaGeomUtil.cnvToOdGePoint3d(newTranslation));
		}
		
		@Override
		public Point3d getTranslation() {
			return OdaGeomUtil.cnvToPoint3d(this.position());
		}
		
		public boolean setPosition(OdGePoint3d newPosition) {
			OdDbBlockReference blockReference = this.getOdDbBlockReference(OpenMode.kForWrite).orElse(null);
			// Writes only when the position differs, so an unchanged position returns false and
			// causes no notification.
			if(Objects.nonNull(blockReference) && blockReference.position().isNotEqual(newPosition)) {
				try {
					blockReference.setPosition(newPosition);
					return true;
				} catch (Throwable ex) {
					OdErrorLogger.logThrowable(ex);
				}
			}
			return false;
		}
		
		@Override
		public OdGePoint3d position() {
			return this.getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::position)
					.orElseGet(() -> new OdGePoint3d());
		}
	
	// #####################
	// @ MTEXT SPECIFICS
	// #####################
		
		public boolean setOdDbMTextContents(String text) {
			OdDbMText odDbMText = this.getOdDbMText(OpenMode.kForWrite);
			String textToSet = text;
			// The style is looked up from the scene type and user data on every call. Underlined
			// styles wrap the text in MText underline codes, and this wrapped form is what gets
			// compared with the current contents, so unchanged underlined text does not count as a
			// change.
			if(OdDbMTextFactory.getTextStyle(this.getSceneType(), (TextDbObject) this.getUserData()).isUnderlined()) { // wrap in MText underline codes
				textToSet = OdDbMText.underlineOn() + textToSet + OdDbMText.underlineOff();
			}
			if(Objects.nonNull(odDbMText) && !Objects.equals(odDbMText.contents(), textToSet)) {
				// A null text without underline codes is stored as an empty string.
				odDbMText.setContents(Optional.ofNullable(textToSet).orElse(""));
				return true;
			}
			return false;
		}
		
		public String getOdDbMTextContents() {
			OdDbMText odDbMText = this.getOdDbMText(OpenMode.kForRead);
			// Null when the block table record or its MText entity cannot be found.
			return Optional.ofNullable(odDbMText).map(OdDbMText::contents).orElse(null);
		}
		
		public boolean setOdCmColor() {
			// The color is derived from the instance on every call and converted to an ODA color
			// before it is compared with the entity's color.
			Color color = TextFactory.getTxtColor(this.getInstance());
			OdCmColor odCmColor = OdCmColorFactory.createOdCmColor(color);
			OdDbMText odDbMText = this.getOdDbMText(OpenMode.kForWrite);
			if(Objects.nonNull(odDbMText) && !Objects.equals(odDbMText.color(), odCmColor)) {
				odDbMText.setColor(odCmColor);
				{ // MTEXT contents are also affected by changing the color;
					//    thus, reset the original contents
					Optional.ofNullable(this.getOdDbMTextContents()).ifPresent(odDbMText::setContents);
				}
				return true; 
			}
			return false;
		}
		
		public OdCmColor getOdCmColor() {
			OdDbMText odDbMText = this.getOdDbMText(OpenMode.kForRead);
			return Optional.ofNullable(odDbMText).map(OdDbEntity::color).orElse(null);
		}
		
		public boolean setOdDbMTextHeight(double txtHeightM) {
			OdDbMText odDbMText = this.getOdDbMText(OpenMode.kForWrite);
			// Both heights are boxed and compared exactly, so any difference, however small,
			// rewrites the height.
			if(Objects.nonNull(odDbMText) && !Objects.equals(odDbMText.textHeight(), txtHeightM)) {
				odDbMText.setTextHeight(txtHeightM);
				return true;
			}
			return false;
		}
		
		public double getOdDbMTextHeight() {
			OdDbMText odDbMText = this.getOdDbMText(OpenMode.kForRead);
			return Optional.ofNullable(odDbMText).map(OdDbMText::textHeight).orElse(0D);
		}
		
		public OdDbMText getOdDbMText(OpenMode openMode) {
			OdDbDatabase odDbDatabase = this.getOdDbDatabase();
			OdDbHandle odDbHandle = this.getOdDbHandle();
			OdDbBlockTableRecord odDbBlockTableRecord = 
					OdDbBlockTableRecordUtil.getBlockTableRecord(odDbDatabase, odDbHandle, openMode);
			if(Objects.nonNull(odDbBlockTableRecord)) {
				// Looks up the block table record by this symbol's handle and returns the first
				// MText entity in it, or null when the record or any MText is missing. Entities
				// after the first are never touched.
				List<OdDbMText> odDbMTexts = OdDbBlockTableRecordUtil.getBlockTableEntities(
						odDbBlockTableRecord, openMode, OdDbBlockTableRecordUtil.OD_DB_MTEXT_FUNCTION);
				if(!odDbMTexts.isEmpty()) {
					return odDbMTexts.get(0);
				}
			}
			return null;
		}
		
	// #####################
	// @ SCENE OBJECT
	// #####################
		
		@Override
		public String getName() {
			// A symbol without an instance has no name rather than failing.
			return Optional.ofNullable(this.getInstance()).map(TextDbObject::getText).orElse(null);
		}
		
		@Override
		public SceneObject[] getAncestors() {
			// The text parent is the only ancestor; the array always has one element, and that
			// element is null while no parent is set.
			return new SceneObject[] {this.getTextSymbolParent()};
		}
		
		public void setSelectableStatus(SelectableStatus newSelectableStatus) {
			if(this.selectableStatus != newSelectableStatus) {
				this.selectableStatus = newSelectableStatus;
			}
		}
		
		public SelectableStatus getSelectableStatus() {
			return this.selectableStatus;
		}
		
	// #####################
	// @ OBJECT
	// #####################
		
		@Override
		public String toString() {
			return this.getClass().getSimpleName() + " [TextDbObject=" + this.getInstance() + "]";
		}
	
}
