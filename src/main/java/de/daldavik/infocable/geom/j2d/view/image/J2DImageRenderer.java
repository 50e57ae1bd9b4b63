package de.daldavik.infocable.geom.j2d.view.image;

import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Responsible for creating an image of the J2DIfcaImageView view.
 * The image is rendered by a timer task with the view's rendering hints
 * and transform.
 */
class J2DImageRenderer {
    
    /** Delay before the rendering of the image starts. */
    private static final int RENDER_IMAGE_DELAY_MS = 5;
    
    private final J2DIfcaImageView j2DIfcaImageView;
    private volatile Timer timer;
    
    private volatile Image image;

    J2DImageRenderer(J2DIfcaImageView ifcaImageView){
        j2DIfcaImageView = Objects.requireNonNull(ifcaImageView);
    }

    /**
     * Returns the image or null if the image was not yet generated.
     * @return Image
     */
    Image getImage() {
        return image;
    }
    
    /**
     * Stops the creation of the image and removes the rendered image.
     */
    void stopRendering() {
        cancelTimer();
        image = null;
    }

    /**
     * Starts the creation of the image.
     */
    void startRendering(){
        // Double-checked creation: a running timer means a render is pending, so repeated calls
        // schedule only one task. Timer is volatile for this check.
        if(Objects.isNull(timer)){
            // Locks on Timer.class, which is shared by every renderer instance, not just this one.
            synchronized(Timer.class){
                if(Objects.isNull(timer)){
                    timer = new Timer(J2DImageRenderer.class.getName());
                    // Rendering runs once on the timer's own thread after a 5 ms delay.
                    timer.schedule(new ImageRendererTimerTask(timer), RENDER_IMAGE_DELAY_MS);
                }
            }
        }
    }

    /** 
     * Cancels and discards the running timer, if any.
     */
    private void cancelTimer() {
        if(Objects.nonNull(timer)) {
            synchronized(Timer.class) {
                // Re-reads the field under the lock, since the timer task may have cleared it in
                // the meantime.
                Optional.ofNullable(timer).ifPresent(Timer::cancel);
                timer = null;
            }
        }
    }

    /**
     * Renders the image.
     */
    private class ImageRendererTimerTask extends TimerTask {

        private final Timer ownTimer;

        ImageRendererTimerTask(Timer ownTimer) {
            this.ownTimer = ownTimer;
        }

        @Override
        public void run() {
            try {
                BufferedImage bufferedImage = createBufferedImage();
                Graphics2D  imageGraphics2D = (Graphics2D)bufferedImage.getGraphics();
                Map<RenderingHints.Key,Object> renderingHints = j2DIfcaImageView.getJ2DViewRenderingHints();
                renderingHints.forEach((key,value) -> imageGraphics2D.setRenderingHint(key,value));
                imageGraphics2D.setTransform(j2DIfcaImageView.getTransform());
                j2DIfcaImageView.getSceneModel().paint(imageGraphics2D);
                // The image is only published after painting has completed, so readers never see a
                // half-drawn image.
                synchronized(Timer.class) {
                    if(timer == ownTimer) {
                        image = bufferedImage;
                    }
                }
            } finally {
                // Always stops its own timer, even when painting fails, and discards it unless a
                // newer one replaced it, so a later startRendering can schedule a new render.
                ownTimer.cancel();
                synchronized(Timer.class) {
                    if(timer == ownTimer) {
                        timer = null;
                    }
                }
            }
        }
        
        /**
         * Creates an ARGB image of the view's size.
         */
        private BufferedImage createBufferedImage(){
            Dimension imageSize = j2DIfcaImageView.getSize();
            // Throws if the view has zero width or height, as BufferedImage needs positive
            // dimensions.
            return new BufferedImage(imageSize.width, imageSize.height,BufferedImage.TYPE_INT_ARGB);
        }
        
    }
    
}
