/*
 * Shows HTML tooltips over the symbol view's GL panel that describe the catalog object, slot, port
 * or pin symbol under the pointer. A mouse listener switches the inherited event listeners on when
 * the pointer enters and off, hiding any tooltip, when it leaves. Each move, drag or wheel turn
 * hides the tooltip and starts a timer. When the timer fires, picking at the current pointer
 * position under a weak database lock yields object handles. The last handle's text, built from
 * the model object fetched by its block record's id, goes to the tooltip manager.
 */
package de.daldavik.infocable.modules.symbol.awt.events;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.tooltip.OdaTooltip;
import de.daldavik.cafm.geom.oda.view.tooltip.OpenGLJPanelToolTipManager;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.ToolTipDelay;
import de.daldavik.core.tooltip.TooltipOption;
import de.daldavik.core.util.function.KeyValue;
import de.daldavik.core.util.function.TimerWrapper;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.catalog.SlotMethods;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEvent;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEventListener;
import de.daldavik.infocable.modules.symbol.geom.oda.picking.SymbolViewPicking;
import de.daldavik.infocable.ui.util.text.IfcaModelSupport;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class SymbolViewTooltipMouseEventHandler extends SymbolViewAwtEventListener implements SymbolViewOdDbBlockTableRecords {

	/**
	 * The delay is read once at construction from the current initial tooltip delay.
	 */
	private final TimerWrapper timerWrapper = new TimerWrapper(ToolTipDelay.getInstance().getCurrentInitialDelay());
	
	private SymbolViewPicking symbolViewPicking;
	
	private OpenGLJPanelToolTipManager openGLJPanelToolTipManager;
	
	private MouseListener mouseListener;
	
	public SymbolViewTooltipMouseEventHandler(JOdaSymbolView jOdaSceneView) {
		super(jOdaSceneView, SymbolViewAwtEvent.MouseControl);
	}
	
	@Override
	public void installListeners() {
		// The inherited listeners are installed at once only if the pointer is already over the
		// panel; otherwise the enter handler installs them.
		if (Objects.nonNull(getJComponent().getGLJPanel().getMousePosition())) {
			super.installListeners();
		}
		// The enter/exit listener is added whether or not the pointer is over the panel.
		getJComponent().getGLJPanel().addMouseListener(getMouseListener());
	}
	
	@Override
	public void deInstallListeners() {
		// Hiding the tooltip and removing the inherited listeners happen only while the tooltip
		// option is on; the enter/exit listener is removed in every case.
		if (TooltipOption.getInstance().isShowTooltip()) {
			OpenGLJPanelToolTipManager.hideOdaToolTipWindow();
			super.deInstallListeners();
		}
		getJComponent().getGLJPanel().removeMouseListener(getMouseListener());
	}
	
	private MouseListener getMouseListener() {
		// Created once and cached, so removeMouseListener receives the same instance that was
		// added.
		if (Objects.isNull(mouseListener)) {
			mouseListener = createMouseListener();
		}
		return mouseListener;
	}
	
	private MouseListener createMouseListener() {
		return new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Calls the inherited install directly, not this class's override, so the mouse
				// listener is not added a second time.
				SymbolViewTooltipMouseEventHandler.super.installListeners();
			}
			@Override
			public void mouseExited(MouseEvent e) {
				OpenGLJPanelToolTipManager.hideOdaToolTipWindow();
				SymbolViewTooltipMouseEventHandler.super.deInstallListeners();
			}
		};
	}
	
	/**
	 * @param mousePosition	mouse position relative to the GL panel
	 */
	public void showToolTipAtPoint(Point mousePosition) throws Exception {
		// The weak lock is released by try-with-resources after picking, lookup and handing over
		// the tooltip; exceptions from this block are logged rather than thrown.
		try (AutoCloseable autoCloseable = OdaLock.weakLock(getJComponent().getOdDbDatabase())) {
			List<OdDbHandle> odDbHandles = getSymbolViewPicking().odGsViewSelect(mousePosition);
			OdaTooltip odaTooltip = createOdaTooltip(odDbHandles, mousePosition);  
			getOpenGLJPanelToolTipManager().setOdaTooltip(odaTooltip);
		}
		catch(Exception ex) {
			OdErrorLogger.logThrowable(ex);
		}
	}
	
	private OdaTooltip createOdaTooltip(List<OdDbHandle> odDbHandles, Point mousePosition) throws SQLException {
		// An empty pick gives a null tooltip, which is still passed to the manager.
		if (odDbHandles.size() > 0) {
			// show last contained...
			OdDbHandle odDbHandle = odDbHandles.get(odDbHandles.size() - 1);
			// A handle whose lookup yields no text also gives null rather than an empty tooltip.
			return Optional.ofNullable(getToolTipText(odDbHandle)).map(tooltip -> new OdaTooltip(odDbHandle, tooltip, mousePosition)).orElse(null);
		}
		return null;
	}
	
	public SymbolViewPicking getSymbolViewPicking() {
		if (Objects.isNull(symbolViewPicking)) {
			symbolViewPicking = new SymbolViewPicking(getJComponent());
		}
		return symbolViewPicking;
	}
		
	private String getToolTipText(OdDbHandle odDbHandle) throws SQLException {
		// The memory transaction is closed on every return, including the early null one.
		try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
			OdDbDatabase odDbDatabase = getJComponent().getOdDbDatabase();
			// The handle is mapped to an object id and opened for reading; only block references
			// go on to the record tests.
			OdDbObjectId odDbObjectId = odDbDatabase.getOdDbObjectId(odDbHandle);
			OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForRead);
			if (! odDbObject.isKindOf(OdDbBlockReference.desc())) {
				return null;
			}
			return getReferenceToolTipText(OdDbBlockReference.cast(odDbObject));
		}
	}
	
	private String getReferenceToolTipText(OdDbBlockReference odDbBlockReference) throws SQLException {
		OdDbBlockTableRecord odDbBlockTableRecord = getOdDbBlockTableRecord(odDbBlockReference, OpenMode.kForRead);
		// Tested as a catalog object, slot, port and pin record in this order; the first match
		// decides the text, and any other record gives null.
		if (predicateCatalogObjectRecord().test(odDbBlockTableRecord)) {
			return getCatalogRecordToolTipText(odDbBlockTableRecord);
		}
		else if (predicateSlotRecord().test(odDbBlockTableRecord)) {
			return getSlotRecordToolTipText(odDbBlockTableRecord);
		}
		else if (predicatePortRecord().test(odDbBlockTableRecord)) {
			return getPortRecordToolTipText(odDbBlockTableRecord);
		}
		else if (predicatePinRecord().test(odDbBlockTableRecord)) {
			return getPinRecordToolTipText(odDbBlockTableRecord);
		}
		return null;
	}
	
	private String getCatalogRecordToolTipText(OdDbBlockTableRecord catalogBlockTableRecord) throws SQLException {
		IfcaDatabase db = getJComponent().getDatabase();
		CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
		CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(getId(catalogBlockTableRecord));
		SceneType sceneType = getSceneType(catalogBlockTableRecord);
		if (Objects.nonNull(catalogObject)) {
			DXFCellsDatabaseMethods dXFCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(db);
			// The text is the bold name, the structure label, and the symbol name of the first
			// scene-type entry that matches this record's scene type; with no match, the name of
			// the first nested non-catalog block is used instead.
			return "<html><b>" + catalogObject.getName() + "</b><br/>" +
					catalogObject.getStructure().getLabel() + "<br/>" +
					dXFCellsDatabaseMethods.getSceneTypeSymbolNames(catalogObject).stream().filter(keyValue -> keyValue.getKey() == sceneType).findFirst().map(KeyValue::getValue).orElseGet(() -> getSymbolBlockTableRecordName(catalogBlockTableRecord)) + "</html>";
		}
		return null;
	}
	
	private String getSlotRecordToolTipText(OdDbBlockTableRecord slotBlockTableRecord) throws SQLException {
		IfcaDatabase db = getJComponent().getDatabase();
		SlotMethods slotMethods = SlotMethods.getInstance(db);
		Slot slot = slotMethods.getSlot(getId(slotBlockTableRecord));
		// An unknown slot id gives null, so no tooltip is shown.
		if (Objects.nonNull(slot)) {
			// Slot types appear in list order, one bulleted line each; with none, the third line
			// is empty. Example: types A and B give "• A<br/>• B".
			return "<html><b>" + slot.getName() + "</b><br/>" +
					IfcaModelSupport.SlotInstance.toString() + "<br/>" +
					slot.getSlotTypes().stream().map(slotType -> "&bull;&nbsp;" + slotType.getName()).reduce((n1, n2) -> n1 + "<br/>" + n2).orElse("") + "</html>";
		}
		return null;
	}
	
	private String getPortRecordToolTipText(OdDbBlockTableRecord portBlockTableRecord) throws SQLException {
		IfcaDatabase db = getJComponent().getDatabase();
		PortMethods portMethods = PortMethods.getInstance(db);
		Port port = portMethods.getPort(getId(portBlockTableRecord));
		if (Objects.nonNull(port)) {
			portMethods.getPortTypes(port);
			// Port types are sorted by name ignoring case, and each may carry its symbol in
			// brackets. For example, type b with symbol X and type A without one give "• A" and
			// then "• b [X]".
			return "<html><b>" + port.getName() + "</b><br/>" +
					IfcaModelSupport.PortInstance.toString() + "<br/>" +
					port.getPortTypes().stream().sorted((pt1, pt2) -> String.CASE_INSENSITIVE_ORDER.compare(pt1.getName(), pt2.getName())).map(portType -> "&bull;&nbsp;" + portType.getName() + Optional.ofNullable(portType.getSymbol()).map(symbolName -> "&nbsp;[" + symbolName + "]").orElse("")).reduce((n1, n2) -> n1 + "<br/>" + n2).orElse("") + "</html>";
		}
		return null;
	}
	
	private String getPinRecordToolTipText(OdDbBlockTableRecord pinBlockTableRecord) throws SQLException {
		IfcaDatabase db = getJComponent().getDatabase();
		PortMethods portMethods = PortMethods.getInstance(db);
		Pin pin = portMethods.getPinById(getId(pinBlockTableRecord));
		// Pin types are listed like port types: sorted by name ignoring case, bulleted, with their
		// symbol in brackets when set.
		return "<html><b>" + pin.getName() + "</b><br/>" +
				IfcaModelSupport.Pin.toString() + "<br/>" +
				pin.getPinTypes().stream().sorted((pt1, pt2) -> String.CASE_INSENSITIVE_ORDER.compare(pt1.getName(), pt2.getName())).map(pinType -> "&bull;&nbsp;" + pinType.getName() + Optional.ofNullable(pinType.getSymbol()).map(symbolName -> "&nbsp;[" + symbolName + "]").orElse("")).reduce((n1, n2) -> n1 + "<br/>" + n2).orElse("") + "</html>";
	}
	
	private String getSymbolBlockTableRecordName(OdDbBlockTableRecord catalogRecord) {
		// Walks the catalog record's entities in order and returns the block name of the first
		// block reference whose record fails the catalog-record test.
		for (OdDbObjectId odDbObjectId : getOdDbEntityIds(catalogRecord)) {
			OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForRead);
			if (odDbObject.isKindOf(OdDbBlockReference.desc())) {
				OdDbBlockTableRecord odDbBlockTableRecord = getOdDbBlockTableRecord(OdDbBlockReference.cast(odDbObject), OpenMode.kForRead);
				if (predicateCatalogRecord().negate().test(odDbBlockTableRecord)) {
					return odDbBlockTableRecord.getName();
				}
			}
		}
		// With no such reference the symbol line is left empty.
		return "";
	}
	
	private OpenGLJPanelToolTipManager getOpenGLJPanelToolTipManager() {
		if (Objects.isNull(openGLJPanelToolTipManager)) {
			openGLJPanelToolTipManager = new OpenGLJPanelToolTipManager(getJComponent().getGLJPanel());
		}
		return openGLJPanelToolTipManager;
	}
	
	@Override
	public void mouseDragged(MouseEvent evt) {
		this.resetTooltip();
	}
	
	@Override
	public void mouseMoved(MouseEvent evt) {
		this.resetTooltip();
	}
	
	@Override
	public void mouseWheelMoved(MouseWheelEvent evt) {
		this.resetTooltip();
	}
	
	private void resetTooltip() {
		if (getJComponent().isShowing()) {
			OpenGLJPanelToolTipManager.hideOdaToolTipWindow();
			// The callback reads the pointer position again when it fires, since the pointer may
			// have moved after the event.
			timerWrapper.startTimer(params-> {
				try {
					Point mousePosition = getJComponent().getGLJPanel().getMousePosition();
					// A null position means the pointer is outside the panel, so no tooltip is
					// shown.
					if (Objects.nonNull(mousePosition)) {
						showToolTipAtPoint(mousePosition);
					}
				} catch (Exception ex) {
					OdErrorLogger.logThrowable(ex);
				}
			});
		}
	}
}
