/*
 * Plan node for a security control (camera, speaker, motion detector) that adds view-direction,
 * projection and projection-plane fill shapes on top of the inherited instance symbol. Producers
 * fill the three shape lists through the add methods, each of which fires a child-change event;
 * getShapes and paintShapes read them in direction, projection, plane order. Plane shapes can be
 * snapshotted per display level into the projections map, recoloured, or cut by shadow areas. The
 * remaining setters write through to the ControlView or to the Control model and fire the
 * property-change names declared here.
 */
package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.security.Camera;
import de.daldavik.infocable.model.instance.security.CameraView;
import de.daldavik.infocable.model.instance.security.Control;
import de.daldavik.infocable.model.instance.security.ControlView;
import de.daldavik.infocable.model.instance.security.MotionDetector;
import de.daldavik.infocable.model.instance.security.Ratio;
import de.daldavik.infocable.model.instance.security.SecturityViewControl;
import de.daldavik.infocable.model.instance.security.Speaker;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

/**
 * Die Klasse J2DControl erbt von J2DInstance und repräsentiert 
 * Sicherheitstechnische Objekte wie Kameras und Lautsprecher.
 * 
 */
public class J2DControl extends J2DInstance
                        implements SecturityViewControl {

    public static final String PROPERTY_CHANGE_VIEW = Control.class.getName() + "#ViewChanged";
    public static final String PROPERTY_CHANGE_POSITION = Control.class.getName() + "#PositionChanged";
    public static final String PROPERTY_CHANGE_COLOR = Control.class.getName() + "#ColorChanged";
    public static final String PROPERTY_CHANGE_COVERAGEANGLE = Control.class.getName() + "#CoverageAngleChanged";
    public static final String PROPERTY_CHANGE_NICKANGLE = Control.class.getName() + "#NickAngleChanged";
    public static final String PROPERTY_CHANGE_PANANGLE = Control.class.getName() + "#PanAngleChanged";
    /**
     * Unlike the other event names, this one is prefixed with the Camera class name.
     */
    public static final String PROPERTY_CHANGE_IMAGEFORMAT = Camera.class.getName() + "#ImageFormatChanged";

    /** Groups, die der View in J2DInstance hinzugefügt werden.
     *  Name: J2DInstance.NAME_VIEW
     */
    public static final String NAME_VIEWDIRECTION = "#viewDirection"; 

    /** Groups, die der View in J2DInstance hinzugefügt werden.
     *  Name: J2DInstance.NAME_VIEW
     */
    public static final String NAME_VIEWPROJECTION = "#viewProjection";

    /** Groups, die der View in J2DInstance hinzugefügt werden.
     *  Name: J2DInstance.NAME_VIEW
     */
    public static final String NAME_PROJECTIONPLANE = "#projectionPlane";

    /**
     * Lists are created lazily by the add methods, emptied by the remove methods and set back to
     * null by removeShapes; null and empty both mean no shapes to draw.
     */
    private transient List<FillShape> viewDirection = null;
    private transient List<FillShape> viewProjection = null;
    private transient List<FillShape> viewPlane = null;
    
    /**
     * Map, um die für alle Etagen erstellten Projektions-Shapes zu speichern:
     *     KEY = Darstellungsebene,
     *     VALUE = für die Ebene erzeugte projection Shapes.
     */
    protected HashMap<Object, List<FillShape>> projections = new HashMap<>();

    /** <b>true</b>, wenn derzeit die eigene Projektion gespeichert wird. */
    protected boolean saveProjection = false;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    protected double projectionAreaHeight = 0.0;

    /** Gemerkte Darstellungsoptionen der 2D-Elemente */
    protected boolean showViewDirection = true;
    /**
     * These display flags are only stored and returned by this class.
     */
    protected boolean showProjection = false;
    protected boolean showProjectionShadows = false;

    protected double viewLength = 6000.0;

    /** Für manche Anzeigen wird die Sichtbarkeit von der Auswahl im Baum gesteuert */
    protected boolean active = false;

    /**
     * Ausrichtung und Bildfeld einer Kamera bzw. Ausrichtung und Schallfeld eines Lautsprechers
     */
    protected ControlView view = null;

    
    /**
     * One single-threaded executor per control, so projection jobs submitted through
     * getProjectionExecutor run one at a time; callers keep the pending job in projectionFuture.
     */
    ExecutorService projectionExecutor = Executors.newSingleThreadExecutor();
    Future<?> projectionFuture = null;
    
    public J2DControl(Control control, J2DDXFDocument symbol) {
        super(control, symbol);
    }

    @Override
    public void invalidate() {
        // Dropping the derived shapes after the base invalidation means they must be added again
        // before they show up; no child-change event is fired for this.
        super.invalidate();
        removeShapes();
    }

    @Override
    public void build() {
        super.build();
    }
    
    /**
     * Appends the transformed fill shapes after the inherited shapes, e.g. 3 inherited shapes plus
     * 2 direction shapes and 1 plane shape give an array of 6.
     */
    @Override
    public Shape[] getShapes() {
        Shape[] shapeArray = super.getShapes();
        
        if(this.viewDirection!=null)
            shapeArray = getShapes(shapeArray,this.viewDirection);
        
        if(this.viewProjection!=null)
            shapeArray = getShapes(shapeArray,this.viewProjection);
        
        if(this.viewPlane!=null)
            shapeArray = getShapes(shapeArray,this.viewPlane);
        
        return shapeArray;
    }
    
    /**
     * Fill shapes are kept in local coordinates, so each is mapped through this node's transform
     * before being concatenated behind the existing array; entries without a shape are dropped and
     * do not take a slot.
     */
    private Shape[] getShapes(Shape[] shapeArray,List<FillShape> fillShapes){
        AffineTransform at = this.getTransform();
        final Shape[] s2 = fillShapes.stream()
                                                 .<Shape>map(s -> s.getShape())
                                                 .filter(s -> s != null) // viewPlane ist ggf. Area
                                                 .map(s -> at.createTransformedShape(s))
                                                 .collect(Collectors.toList())
                                                 .toArray(new Shape[0]);
        Shape[] tmp = new Shape[shapeArray.length +  s2.length];
        System.arraycopy(shapeArray, 0, tmp, 0, shapeArray.length);
        System.arraycopy(s2, 0, tmp, shapeArray.length, s2.length);
        return tmp;
    }
    
    /**
     * Standard-Paint erweitert, um die ausgefüllten Polygone, die den
     * Blickrichtungskegel, wie auch die Projektionen darstellen
     * ins Bild zu bringen.
     * @param g the {@code Graphics} context in which to paint
     */
    @Override
	public void paint(Graphics2D g) {
        // The fill shapes are painted on a transformed copy of the context so the caller's context
        // stays untouched; super.paint then uses the original context and draws the symbol after,
        // and thus over, the fill shapes.
        if(this.isVisible()){
        	Graphics2D gl = (Graphics2D)g.create();
            gl.transform(this.getTransform()); // in Weltkoord
            paintShapes(gl);
            super.paint(g);
        }
    }
    
    /**
     * Starts a list with room for two entries on first use; the event carries null old and new
     * values, so listeners only learn that some child shape changed.
     */
    public void addViewDirection(FillShape s){
        if(viewDirection==null)
            viewDirection = new ArrayList<>(2);
        viewDirection.add(s);
        firePropertyChanged(J2DInstance.PROPERTY_CHILD, null, null);
    }

    public void addviewProjection(FillShape s){
        if(viewProjection==null)
            viewProjection = new ArrayList<>(2);
        viewProjection.add(s);
        firePropertyChanged(J2DInstance.PROPERTY_CHILD, null, null);
    }

    public void addviewPlane(FillShape s){
        if(viewPlane==null)
            viewPlane = new ArrayList<>(2);
        viewPlane.add(s);
        firePropertyChanged(J2DInstance.PROPERTY_CHILD, null, null);
    }
    
    /**
     * Returns a new list with plane shapes first, then projection shapes; direction shapes are
     * left out. The result is empty when neither list exists.
     */
    public List<FillShape> getFillShapes(){
    	List<FillShape> fillShapes = new ArrayList<>(2); 
    	if(Objects.nonNull(this.viewPlane)) {
    		fillShapes.addAll(this.viewPlane);
    	}
    	if(Objects.nonNull(this.viewProjection)) {
    		fillShapes.addAll(this.viewProjection);
    	}
		return fillShapes;
	}
    
    /**
     * Empties the list but keeps it, and fires the child-change event even when no list existed.
     */
    public void removeViewDirection(){
        if(viewDirection!=null)
            viewDirection.clear();
        firePropertyChanged(J2DInstance.PROPERTY_CHILD, null, null);
    }

    public void removeViewProjection(){
        if(viewProjection!=null)
            viewProjection.clear();
        firePropertyChanged(J2DInstance.PROPERTY_CHILD, null, null);
    }

    public void removeViewPlane(){
        if(viewPlane!=null)
            viewPlane.clear();
        firePropertyChanged(J2DInstance.PROPERTY_CHILD, null, null);
    }

    /**
     * Unlike the single remove methods, this sets the lists to null, also empties the saved
     * projections, and fires no event.
     */
    public void removeShapes() {
        viewDirection = null;
        viewProjection = null;
        viewPlane = null;
        clearProjection();
    }

    protected void paintShapes(Graphics2D g) {
        try {
	        // If another thread changes one of the lists while it is being iterated, the exception
	        // below ends this paint pass and the remaining shapes are skipped until the next
	        // repaint.
	        J2DUtil.graphicsSubstitution(this, g);
	        if(viewDirection!=null) // hier laufen Erzeuger und Bearbeiter parallel in verschiedenen threads
	            for(FillShape nb : viewDirection)
	                nb.paint(g);

	        if(viewProjection!=null)
	            for(FillShape nb : viewProjection)
	                nb.paint(g);

	        if(viewPlane!=null)
	            for(FillShape nb : viewPlane)
	                nb.paint(g);
        } catch (ConcurrentModificationException e ){
        
        }
    }

    public void clearProjection(){
        if(this.projections!=null)
            this.projections.clear();
    }

    public List<FillShape> getProjection(Object key){
        return this.projections.get(key);
    }

    /**
     * Stores a copy of the current plane list under the key (an empty list if there is no plane),
     * so later clearing of viewPlane does not empty the saved entry; the FillShape objects
     * themselves are the same. Returns the list previously stored under that key, or null.
     */
    public List<FillShape> saveProjection(Object key){
        final List<FillShape> list = new ArrayList<>(2);
        if(this.viewPlane!=null)
            list.addAll(this.viewPlane);
        return this.projections.put(key,list);
    }

    /**
     * Returns the live map, so changes by the caller act directly on this control's saved
     * projections.
     */
    public HashMap<Object, List<FillShape>> getProjections() {
        return projections;
    }

    public boolean isSaveProjection() {
        return saveProjection;
    }

    public void setSaveProjection(boolean saveProjection) {
        this.saveProjection = saveProjection;
    }

    public double getProjectionAreaHeight() {
		return projectionAreaHeight;
	}

	public void setProjectionAreaHeight(double projectionAreaHeight) {
		this.projectionAreaHeight = projectionAreaHeight;
	}

	public boolean isShowViewDirection() {
        return showViewDirection;
    }

    public void setShowViewDirection(boolean showViewDirection) {
        this.showViewDirection = showViewDirection;
    }

    public boolean isShowProjection() {
        return showProjection;
    }

    public void setShowProjection(boolean showProjection) {
        this.showProjection = showProjection;
    }

    public boolean isShowProjectionShadows() {
        return showProjectionShadows;
    }

    public void setShowProjectionShadows(boolean showProjectionShadows) {
        this.showProjectionShadows = showProjectionShadows;
    }

    public double getViewLength() {
        return viewLength;
    }

    public void setViewLength(double viewLength) {
        this.viewLength = viewLength;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public ControlView getView() {
        return view;
    }

    @Override
    public void setView(ControlView view) {
        ControlView oldValue = getView();
        this.view = view;
        firePropertyChanged(PROPERTY_CHANGE_VIEW, oldValue, view);
    }
    
    /**
     * Unlike setView, passes null as old value instead of the previous view.
     */
    public void resetView(ControlView view) {
        this.view = view;
        firePropertyChanged(PROPERTY_CHANGE_VIEW, null, view);
    }
    
    /**
     * Speakers ignore the view and always report their pan zero angle; other controls report the
     * view's pan angle, or 0 without a view.
     */
    public double getPanAngle(){
        double angle = 0;
        if(view!=null)
            angle = view.getPanAngle();
        if(this.getControl() instanceof de.daldavik.infocable.model.instance.security.Speaker)
            angle = this.getControl().getPanZeroAngle(); 
        return angle;
    }

    public double getNickAngle(){
        double angle = 0;
        if(view!=null)
            angle = view.getNickAngle();
        return angle;
    }
    
    public boolean isVertically(){
    	// Mounting and nick angle are added in degrees and mirrored around PI; e.g. mounting 0 and
    	// nick 90 give PI - PI/2 = PI/2, and 270 gives -PI/2, both counted as vertical within a
    	// tolerance of 0.001 rad.
    	double nickAngle = Math.PI - Math.toRadians(this.getControl().getNickMounting() + this.getNickAngle());
        return Math.abs(Math.PI/2-Math.abs(nickAngle)) < 0.001;
    }
    
    public boolean isViewLine() {
    	// Non-vertical controls draw a view line; for a motion detector only the coverage angle
    	// counts, so a full 360 degree range gets none. This branch reads the view directly, so a
    	// motion detector needs a view set.
    	boolean viewLine = !this.isVertically();
    	if(this.getControl() instanceof MotionDetector) {
    		viewLine = this.view.getCoverageAngle() < 360;
    	}
		return viewLine;
    }
    
    public void setPanAngle(double panAngle) {
        // Old and new values come straight from the view, so the Speaker override in getPanAngle
        // is not applied here; a view must be set.
        double oldValue = this.getView().getPanAngle();
        this.getView().setPanAngle(panAngle); 
        this.firePropertyChanged(PROPERTY_CHANGE_PANANGLE, oldValue, panAngle);
    }
    
    public void setNickAngle(double nickAngle) {
        double oldValue = this.getNickAngle();
        this.getView().setNickAngle(nickAngle); 
        this.firePropertyChanged(PROPERTY_CHANGE_NICKANGLE, oldValue, nickAngle);
    }
    
    public void setCoverageAngle(double coverageAngle) {
        // The old value comes from getCoverageAngle, which reports 45 for non-camera controls, so
        // the event may carry 45 rather than the view's previous value.
        double oldValue = this.getCoverageAngle();
        this.getView().setCoverageAngle(coverageAngle); 
        this.firePropertyChanged(PROPERTY_CHANGE_COVERAGEANGLE, oldValue, coverageAngle);
    }
    
    public void setImageFormat(Ratio imageFormat) {
        // Image format exists only on CameraView, so other control types are left unchanged and
        // fire nothing.
        if(this.getControl() instanceof Camera){
            Ratio oldValue = ((CameraView)this.view).getImageFormat();
            ((CameraView)this.view).setImageFormat(imageFormat);
            this.firePropertyChanged(PROPERTY_CHANGE_IMAGEFORMAT, oldValue, imageFormat);
        }
    }
    
    public double getCoverageAngle(){
        // 45 is the fallback for controls without a view and for every non-camera control.
        double angle = 45;
        if(view!=null && this.getControl() instanceof Camera)
            angle = ((CameraView)view).getCoverageAngle();
        return angle;
    }

    public double getVerticalCoverageAngle(){
        double angle = 45;
        if(view!=null && this.getControl() instanceof Camera)
            angle = ((CameraView)view).getVerticalCoverageAngle();
        return angle;
    }
    
    public void setBereichQuer(boolean bereichQuer) {
        // Valid only when the control is a MotionDetector; the casts fail otherwise. Shares the
        // range event name with setDetectionRange.
        boolean oldValue = ((MotionDetector)this.getControl()).isBereichQuer();
        ((MotionDetector)this.getControl()).setBereichQuer(bereichQuer);
        this.firePropertyChanged(MotionDetector.PROPERTY_CHANGE_RANGE, oldValue, bereichQuer);
    }
    
    public void setDetectionRange(double detectionRange) {
        double oldValue = ((MotionDetector)this.getControl()).getDetectionRange();
        ((MotionDetector)this.getControl()).setDetectionRange(detectionRange);
        this.firePropertyChanged(MotionDetector.PROPERTY_CHANGE_RANGE,
                                 oldValue,
                                 detectionRange);
    }
    
    public void setShowBothRanges(boolean showBothRanges) {
        boolean oldValue = ((MotionDetector)this.getControl()).isShowBothRanges();
        ((MotionDetector)this.getControl()).setShowBothRanges(showBothRanges);
        this.firePropertyChanged(MotionDetector.PROPERTY_CHANGE_BOTHRANGES, oldValue, showBothRanges);
    }
    
    public void setSoundPressureLevel(int soundPressureLevel) {
        int oldValue = ((Speaker)this.getControl()).getSoundPressureLevel();
        ((Speaker)this.getControl()).setSoundPressureLevel(soundPressureLevel);
        this.firePropertyChanged(Speaker.PROPERTY_CHANGE_SPL, oldValue, soundPressureLevel);
    }
    
    /**
     * Valid only for Speaker controls; passing fire as false updates the index without notifying
     * listeners.
     */
    public void setFrequenceAngleIndex(int frequenceAngleIndex,boolean fire) {
        int oldValue = ((Speaker)this.getControl()).getFrequenceAngleIndex();
        ((Speaker)this.getControl()).setFrequenceAngleIndex(frequenceAngleIndex);
        if(fire)
        	this.firePropertyChanged(Speaker.PROPERTY_CHANGE_FREQUENCY, oldValue, frequenceAngleIndex);
    }
    
    public void setShowAllFrequences(boolean showAllFrequences) {
        boolean oldValue = ((Speaker)this.getControl()).isShowAllFrequences();
        ((Speaker)this.getControl()).setShowAllFrequences(showAllFrequences);
        this.firePropertyChanged(Speaker.PROPERTY_CHANGE_ALLFREQUENCES, oldValue, showAllFrequences);
	}

	public ExecutorService getProjectionExecutor() {
		return projectionExecutor;
	}

	public Future<?> getProjectionFuture() {
		return projectionFuture;
	}

	public void setProjectionFuture(Future<?> projectionFuture) {
		this.projectionFuture = projectionFuture;
	}
	
	/**
	 * Assumes the wrapped instance is a Control; every typed accessor in this class goes through
	 * this cast.
	 */
	public Control getControl() {
		return (Control)this.getInstance();
	}

	public void setPositionZ(double positionZ) {
		double oldValue = this.getControl().getPositionZ();
		this.getControl().setPositionZ(positionZ);
        this.firePropertyChanged(PROPERTY_CHANGE_POSITION, oldValue, positionZ);
	}
	
	public Color getColor() {
		Color color = null;
		if(this.getControl()!=null)
			color = this.getControl().getColor();
		return color;
	}
	
	public void setColor(Color color) {
		// The direction shapes are recoloured first, even when there is no control; only shapes
		// without a name get a new line style, keeping the old line width with an empty dash
		// array.
		this.updateShapeColor(this.viewDirection, color);
		if(this.getControl()!=null) {
			Color oldValue = this.getControl().getColor();
			this.getControl().setColor(color);
			this.firePropertyChanged(PROPERTY_CHANGE_COLOR, oldValue, color);
		}
	}
	
	public void setViewDirectionColor(Color color) {
		if(Objects.nonNull(this.viewDirection)) { 
			this.viewDirection.stream()
			  				  .forEach(s -> s.setPaint(color));
		}
	}
	
	public void setProjectionPlaneColor(boolean showProjectionPlane) {
		// Passing null as old colour makes the three-argument method recolour every plane shape
		// with the control's colour.
		this.setProjectionPlaneColor(showProjectionPlane,null,this.getControl().getColor());
	}
	
	/**
	 * With a non-null old colour only plane shapes currently painted in exactly that colour are
	 * changed, so shapes given another colour keep it; nothing happens when showProjectionPlane is
	 * false.
	 */
	public void setProjectionPlaneColor(boolean showProjectionPlane,Color oldValue, Color newValue) {
		if(showProjectionPlane && Objects.nonNull(this.viewPlane))
			this.viewPlane.stream()
						  .filter(s -> oldValue == null || s.getPaint().equals(oldValue))
			  		      .forEach(s -> s.setPaint(newValue));
	}

	/**
	 * Each shadow is subtracted in place from every plane shape whose geometry is an Area; other
	 * shapes are left as they are, and an empty shadow collection changes nothing.
	 */
	public void substractViewPlane(Collection<Area> shadows) {
		if(Objects.nonNull(this.viewPlane)) {
			for(Area shadow : shadows) {
				this.viewPlane.stream()
							  .filter(s -> s.getShape() instanceof Area)
							  .map(s -> ((Area)s.getShape()))
							  .forEach(a -> a.subtract(shadow));
			}
		}
	}
	
	private void updateShapeColor(List<FillShape> shapes, Color color) {
		if(Objects.nonNull(shapes)) {
			shapes.stream().filter(fs -> fs.getName() == null)
				   		   .forEach(fs -> {
							         LineStyle ls = new LineStyle(color , fs.getLineStyle().getWidth() , new float[0]);
							         fs.setLineStyle(ls);
								   });
		}
	}

	@Override
    public void firePropertyChanged(String propertyName,Object oldValue,Object newValue) {
        super.firePropertyChanged(propertyName, oldValue, newValue);
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
