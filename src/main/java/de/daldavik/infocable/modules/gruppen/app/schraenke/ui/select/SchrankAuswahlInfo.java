/*
 * Label in the info band of the dialog's ribbon that shows the selection counts and is never
 * narrower than the band's title.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;

import java.awt.Dimension;

import javax.swing.JLabel;

class SchrankAuswahlInfo extends JLabel {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    private static final long serialVersionUID = 2470156197006605774L;
    private static final int TEXT_WIDTH_PADDING = 6;
    //</editor-fold>

    SchrankAuswahlInfo() {
        this.schrankAuswahlInfoInit();
    }

    private void schrankAuswahlInfoInit() {
        this.setHorizontalAlignment(JLabel.CENTER);
        this.setToolTipText(SchrankGruppenResourceUtil.getString("4c9ef512-5ac1-4658-8e21-ac453a54dbf4"));
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        // Measures the same resource string the dialog uses as the info band title.
        int stringWidth = this.getGraphics().getFontMetrics().stringWidth(SchrankGruppenResourceUtil.getString("578ded8c-01ab-43ad-a58c-0e6a39ad5315"));
        // Takes the wider of the text's own width and the title width plus 6 pixels, so a short
        // count like "0 / 0" does not shrink the band below its title.
        dimension.width = Math.max(dimension.width, stringWidth + SchrankAuswahlInfo.TEXT_WIDTH_PADDING);
        return dimension;
    }
}
