package de.daldavik.infocable.geom.j2d.view.image;

import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;

import java.awt.Image;

/**
 * Adapter/Facade for the j2DIfcaImageView
 * 
 */
public class J2DImageFactory {
    
    private final J2DImageRenderer imageRenderer;

    public J2DImageFactory(J2DIfcaImageView j2DIfcaImageView){
        imageRenderer = new J2DImageRenderer(j2DIfcaImageView);
    }
    
    /**
     * Returns the rendered image or null if none is available.
     */
    public Image getImage() {
        Image image;
        // All access to the renderer goes through its monitor so start, stop and read do not
        // interleave from different callers.
        synchronized(imageRenderer) {
            image = imageRenderer.getImage();
        }
        return image;
    }
    
    /**
     * Starts the creation of the image.
     */
    public void createImage() {
        synchronized(imageRenderer) {
            imageRenderer.startRendering();
        }
    }
        
    /**
     * Cancel the creation of the image.
     */
    public void clearImage() {
        synchronized(imageRenderer) {
            imageRenderer.stopRendering();
        }
    }

    
}
