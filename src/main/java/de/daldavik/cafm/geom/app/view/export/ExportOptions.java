/*
 * Holds the header, footer, monochrome and resolution choices of an export. After a setter
 * actually changes a value, it calls each registered listener with these options; setting an
 * unchanged value notifies no one. Listeners sit in a copy-on-write list, so a listener may add or
 * remove listeners during notification without disturbing the current round.
 */
package de.daldavik.cafm.geom.app.view.export;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The options of an export; listeners hear each change.
 */
public class ExportOptions {

    private final List<Consumer<ExportOptions>> listeners = new CopyOnWriteArrayList<>();
    private boolean exportHeader = true;
    private boolean exportFooter = true;
    private boolean monochrom;
    private DPI dpi = DPI.DPI_300;

    public void addExportOptionsListener(Consumer<ExportOptions> listener) {
        // Null is rejected here, so fireChanged needs no null check; a listener added twice is
        // called twice.
        listeners.add(Objects.requireNonNull(listener));
    }

    public void removeExportOptionsListener(Consumer<ExportOptions> listener) {
        listeners.remove(listener);
    }

    private void fireChanged() {
        listeners.forEach(l -> l.accept(this));
    }

    public boolean isExportHeader() {
        return exportHeader;
    }

    public void setExportHeader(boolean exportHeader) {
        if (this.exportHeader != exportHeader) {
            this.exportHeader = exportHeader;
            fireChanged();
        }
    }

    public boolean isExportFooter() {
        return exportFooter;
    }

    public void setExportFooter(boolean exportFooter) {
        if (this.exportFooter != exportFooter) {
            this.exportFooter = exportFooter;
            fireChanged();
        }
    }

    public boolean isMonochrom() {
        return monochrom;
    }

    public void setMonochrom(boolean monochrom) {
        if (this.monochrom != monochrom) {
            this.monochrom = monochrom;
            fireChanged();
        }
    }

    public DPI getDPI() {
        return dpi;
    }

    public void setDPI(DPI dpi) {
        // Null falls back to 300 dpi, the default, so the resolution is never null; setting null
        // while already at 300 fires nothing.
        DPI newDpi = dpi == null ? DPI.DPI_300 : dpi;
        if (this.dpi != newDpi) {
            this.dpi = newDpi;
            fireChanged();
        }
    }
}
