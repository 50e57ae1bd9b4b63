// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Raster image decoding: the module "RxRasterServices" of the linker. */
public class OdRxRasterServices extends OdRxModule {

    protected OdRxRasterServices(String moduleName) {
        super(moduleName);
    }

    public static OdRxRasterServices cast(Object object) {
        return object instanceof OdRxRasterServices ? (OdRxRasterServices) object : null;
    }

    /** Decodes the image from the stream's current position; null if it is no image. */
    public OdGiRasterImage loadRasterImage(OdStreamBuf stream) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(stream.getBytes((int) stream.length())));
            return image == null ? null : new OdGiRasterImage(image.getWidth(), image.getHeight());
        } catch (IOException e) {
            throw new OdError("eInvalidInput: " + e.getMessage());
        }
    }
}
