package de.daldavik.infocable.modules.gruppen.app.schraenke.geom;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.selection.EditingAdapter;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import javax.swing.Icon;

/**
 * Eine {@link EditingAdapter}, die beim Auswählen von Schränken verwendet wird bzw.
 * für den {@link SchrankAuswahlMouseMonitorListener} zur Verfügung stehen muss.
 *
 * @see SchrankAuswahlMouseMonitorListener
 */
class SchrankAuswahlEditing extends EditingAdapter {

    /**
     * Das Icon, das beim Auswählen von Schränken angezeigt wird.
     */
    private static final Icon SELECT_ICON = IfcaImg.getLayeredIcon(
            IfcaImg.getIcon("catalog/schrank.svg", ImgSize.SMALL),
            IfcaIconType.MOUSE);

    /**
     * Der Text der Bearbeitungsaktion.
     */
    private static final String TEXT = SchrankGruppenResourceUtil.getString("533dfe85-34b8-45b5-9060-f7712dc83ccf");

    /**
     * Standardkonstruktor.
     */
    SchrankAuswahlEditing() {
        // The same text serves as both name and description of the editing action; the constant
        // icon is fixed at small size.
        super(TEXT, TEXT, SELECT_ICON);
    }

    /**
     * Gibt für die angegebene Icongröße jeweils die vorbereitete Darstellung des
     * Icons zurück.
     *
     * @param imgSize die Icongröße.
     * @return die Icondarstellung.
     */
    @Override
    public Icon getIcon(ImgSize imgSize) {
        // Builds a fresh layered icon per call so any requested size is honoured, unlike the
        // small-size constant passed to the constructor.
        return IfcaImg.getLayeredIcon(
                IfcaImg.getIcon("catalog/schrank.svg", imgSize),
                IfcaIconType.MOUSE);
    }
}
