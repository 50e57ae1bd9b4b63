/*
 * Builds an SVG document in memory with Batik's SVG DOM and writes it either as SVG text or,
 * through Batik transcoders, as a JPEG, PNG or TIFF image. Each constructor runs createDocument
 * first, which creates the svg root and appends a defs child. Size and background colour are
 * applied after that. setBackgroundcolor keeps a background rect directly after defs at the front
 * of the root. The stored width and height only set the pixel size of raster output and are not
 * written into the root's attributes here. The output methods take a path without extension and
 * append ".svg", ".jpeg", ".png" or ".tiff".
 */
package de.daldavik.infocable.modules.patchassitent.toSVG;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

public class Svg {

    public static final String XLINK_NS = "http://www.w3.org/1999/xlink";
    public static final String SVG_NS = "http://www.w3.org/2000/svg";
    public static final DOMImplementation DOM_IMPL
            = SVGDOMImplementation.getDOMImplementation();

    /**
     * Writes only the XML declaration, so it must come before any document content, as saveToSVG
     * does.
     */
    static void prolog(PrintWriter writer) {
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    }

    /*Erstellt Svg von link*/
    public static SVGDocument createSvgFromUri(String uri) throws IOException {
        // Parses an existing SVG from the URI with the XML parser class that Batik's resource
        // descriptor names; read or parse failures surface as the declared IOException.
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
        return (SVGDocument) factory.createDocument(uri);
    }

    /**
     * Default size of 1000 by 1000; raster output multiplies it by the factor in output, e.g. 1000
     * * 5.0 = 5000 pixels per side.
     */
    private float width = 1000;
    private float height = 1000;

    private SVGDocument doc;
    private Element svgRoot;
    private Element defs;
    /**
     * Stays null until setBackgroundcolor is first called; getBackgroundcolor reads from it, so
     * set a colour before reading one.
     */
    private Element background;

    public Svg() {
        createDocument();
    }

    Svg(String backgroundcolor) {
        this();
        setBackgroundcolor(backgroundcolor);

    }

    Svg(float width, float height) {
        this();
        setWidth(width);
        setHeight(height);
    }

    Svg(float width, float height, String backgroundcolor) {
        this();
        setWidth(width);
        setHeight(height);
        setBackgroundcolor(backgroundcolor);
    }

    /*Erzeugt ein leeres SVG-Dokument mit Wurzelelement und defs*/
    private void createDocument() {
        // The root is an svg element in the SVG namespace, with the SVG 1.1 DTD as the doctype.
        doc = (SVGDocument) DOM_IMPL.createDocument(SVG_NS, "svg",
                DOM_IMPL.createDocumentType("svg",
                        "-//W3C//DTD SVG 1.1//EN",
                        "http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd"));
        svgRoot = doc.getDocumentElement();
        // meet scales the whole drawing to fit the viewport while keeping its proportions, centred
        // on both axes.
        svgRoot.setAttributeNS(null, "preserveAspectRatio", "xMidYMid meet");
        // White is the default page background; setBackgroundcolor replaces this style with the
        // chosen colour.
        svgRoot.setAttributeNS(null, "style", "background:white");

        // A fresh root has no defs yet, so a new element is created, and appending it makes it the
        // root's first child.
        defs = getOrCreateDefs();
        svgRoot.appendChild(defs);
    }

    /**
     * The rect covers 100% of the viewport with no outline and is appended last;
     * setBackgroundcolor then moves it to the front.
     */
    private void createBackground() {
        background = getDoc().createElementNS(SVG_NS, "rect");
        background.setAttributeNS(null, "id", "background");
        background.setAttributeNS(null, "width", "100%");
        background.setAttributeNS(null, "height", "100%");
        background.setAttributeNS(null, "stroke", "none");
        svgRoot.appendChild(background);

    }

    /**
     * Returns the first defs element found anywhere below the root, or a new detached one that the
     * caller must append.
     */
    protected Element getOrCreateDefs() {
        Element defs;
        NodeList nl = svgRoot.getElementsByTagNameNS(SVG_NS, "defs");

        if (nl.getLength() > 0) {
            defs = (Element) nl.item(0);
        } else {
            defs = doc.createElementNS(SVG_NS, "defs");
        }
        return defs;
    }

    protected Element getOrCreatebackground() {
        Element background = null;
        NodeList rects = svgRoot.getElementsByTagNameNS(SVG_NS, "rect");
        for (int i = 0; i < rects.getLength(); i++) {

            if (rects.item(i).getAttributes().getNamedItem("background") != null) {

                background = (Element) rects.item(i).getAttributes().getNamedItem("background");
                break;
            }

        }
        if (background == null) {
            // A rect created here is not attached to the document; the caller must insert it.
            background = doc.createElementNS(SVG_NS, "rect");

        }
        background.setAttributeNS(null, "id", "background");
        background.setAttributeNS(null, "width", "100%");
        background.setAttributeNS(null, "height", "100%");
        background.setAttributeNS(null, "stroke", "none");
        return background;
    }

    public double getWidth() {
        return width;

    }

    public void setWidth(float width) {
        this.width = width;
    }

    public double getHeight() {

        svgRoot.getAttributeNS(null, "height");

        return height;

    }

    public void setHeight(float height) {
        this.height = height;
    }

    public SVGDocument getDoc() {
        return doc;
    }

    public void setDoc(SVGDocument doc) {
        this.doc = doc;
    }

    public Element getSvgRoot() {
        return svgRoot;
    }

    public void setSvgRoot(Element svgRoot) {
        this.svgRoot = svgRoot;
    }

    public Element getDefs() {
        return defs;
    }

    public void setDefs(Element defs) {
        this.defs = defs;
    }

    public Element getBackground() {

        return background;
    }

    public String getBackgroundcolor() {
        return background.getAttributeNS(null, "fill");
    }

    /**
     * The rect is created on the first call only, so later calls just change its fill.
     */
    public void setBackgroundcolor(String backgroundcolor) {
        if (background == null) {
            createBackground();
        }
        background.setAttributeNS(null, "fill", backgroundcolor);
        // insertBefore moves nodes that are already in the tree, so the order becomes defs,
        // background, then the rest. The rect is therefore painted beneath everything drawn after
        // it.
        if (svgRoot.hasChildNodes()) {
            svgRoot.insertBefore(background, svgRoot.getFirstChild());
            if (defs != null) {
                svgRoot.insertBefore(defs, background);
            }
        } else {
            svgRoot.appendChild(background);
        }
        // The root's style is updated as well, so it matches the rect's fill.
        svgRoot.setAttributeNS(null, "style", "background:" + backgroundcolor);
    }

    /**
     * Writes unformatted SVG to path + ".svg"; write failures are logged inside saveToSVG rather
     * than thrown.
     */
    public void output(String path) throws TranscoderException, IOException {
        boolean formatted = false;
        saveToSVG(path, formatted);
    }

    public void output(String path, String fileformat) throws TranscoderException, IOException {
        boolean formatted = false;
        output(path, formatted, fileformat);

    }

    public void output(String path, boolean formatted) throws TranscoderException, IOException {

        saveToSVG(path, formatted);
    }

    public void output(String path, boolean formatted, String fileformat) throws TranscoderException, IOException {
        String fileextension = "";
        Transcoder t = null;
        // Multiplies the stored size to get the raster pixel size, e.g. width 200 and height 100
        // give a 1000 x 500 image.
        float faktor = 5.0f;
        // Only these exact strings match, so "Png" or "jpg " fall through to the default branch
        // and produce SVG.
        switch (fileformat) {
            case "jpeg":
            case "jpg":
            case "JPEG":
            case "JPG":
            case "j":
            case "J":
                fileextension = "jpeg";
                t = new JPEGTranscoder();
                t.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, faktor * height);
                t.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, faktor * width);
                // JPEG quality on Batik's 0 to 1 scale; 0.8 trades some detail for a smaller file.
                t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, 0.8f);

                break;
            case "PNG":
            case "png":
            case "p":
                fileextension = "png";

                t = new PNGTranscoder();
                t.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, faktor * height);
                t.addTranscodingHint(PNGTranscoder.KEY_WIDTH, faktor * width);
                break;
            case "tiff":
            case "TIFF":
            case "t":
            case "T":
                fileextension = "tiff";
                t = new TIFFTranscoder();
                t.addTranscodingHint(TIFFTranscoder.KEY_HEIGHT, faktor * height);
                t.addTranscodingHint(TIFFTranscoder.KEY_WIDTH, faktor * width);

                break;
            // Any other format is saved as SVG, and t stays null, so no raster file is written
            // below.
            default:
                saveToSVG(path, formatted);
                break;

        }
        if (t != null) {

            // try-with-resources closes the stream even when transcoding throws, and the
            // TranscoderException then reaches the caller.
            try ( OutputStream ostream = new FileOutputStream(path + "." + fileextension)) {
                t.transcode(new TranscoderInput(doc), new TranscoderOutput(ostream));
                ostream.flush();
            }
        }

    }

    /**
     * Returns true only when the whole document was written. A missing directory, a transcoding
     * error or an I/O error is logged at SEVERE and yields false.
     */
    public boolean saveToSVG(String file, boolean formatted) {
        boolean done = false;
        try ( PrintWriter writer = new PrintWriter(file + ".svg", "UTF-8")) {

            // The prolog is written by hand and declares utf-8, matching the writer's encoding.
            prolog(writer);
            // The formatted path serialises through Batik's SVGTranscoder pretty-printer, while
            // the plain path writes the DOM as it stands.
            if (formatted) {
                SVGTranscoder t = new SVGTranscoder();
                t.transcode(new TranscoderInput(doc),
                        new TranscoderOutput(writer));
            } else {
                DOMUtilities.writeDocument(doc, writer);
            }
            done = true;
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Svg.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TranscoderException | IOException ex) {
            Logger.getLogger(Svg.class.getName()).log(Level.SEVERE, null, ex);
        }

        return done;
    }

    /*Schreibt das Dokument als JPEG nach "out.jpg"; der Parameter wird nicht verwendet*/
    public void save(TranscoderOutput output) throws Exception {
        // Unlike output, this sets no size hints, and it writes to a fixed file name relative to
        // the working directory.
        JPEGTranscoder t = new JPEGTranscoder();

        t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, 0.8f);

        try ( OutputStream ostream = new FileOutputStream("out.jpg")) {
            t.transcode(new TranscoderInput(doc), new TranscoderOutput(ostream));
            ostream.flush();
        }
    }

}
