package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.core.ui.image.DisabledIcon;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * {@link DefaultListCellRenderer} für das {@link WarehouseBox}.
 */
final class WarehouseBoxRenderer extends DefaultListCellRenderer
{

    @Override
    public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Called first so colors and borders for selection and focus are set before text and icon
        // are replaced.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setText(getText(value));
        setIcon(getIcon(value));
        return this;
    }

    @Override
    public void setText(String text)
    {
        super.setText(text);
        // The tooltip repeats the text, so entries cut off by the box width stay readable.
        setToolTipText(text);
    }

    @Override
    public void setIcon(Icon icon)
    {
        super.setIcon(icon);
        // A null icon leaves the previous disabled icon in place.
        Optional.ofNullable(icon).map(DisabledIcon::new).ifPresent(this::setDisabledIcon);
    }

    /**
     * Liefert den Anzuzeigenden {@link DefaultListCellRenderer#setText(java.lang.String) Text} für
     * die Liste. Darunter:
     * <ol>
     * <li>Standort aus der {@link Instance#getTkn() TKN}</li>
     * <li>/</li>
     * <li>{@link Instance#getName() Name}</li>
     * </ol>
     *
     * @param value Das Objekt dessen Daten übernommen werden und als Text angezeigt werden.
     *
     * @return Liefert den Text der Eintragung.
     */
    private String getText(Object value)
    {
        return Optional.ofNullable(value)
                .filter(Instance.class::isInstance)
                .map(o -> getTextFromInstance((Instance) o))
                .orElse("");
    }

    /**
     * Stellt den Text aus den Daten der {@link Instance} bereit.
     *
     * @param instance Die {@link Instance} dessen die Daten genutzt werden.
     * @return Liefert den fertigen Text.
     */
    private String getTextFromInstance(Instance instance)
    {
        // Example: location "Building A/Floor 2" and name "L1" give "Building A/Floor 2/L1"; with
        // no TKN or no location text only "L1" is shown.
        return Optional.ofNullable(instance.getTkn())
                .map(this::getTextFromTkn)
                .map(text -> String.format("%s/%s", text, instance.getName()))
                .orElse(instance.getName());
    }

    /**
     * Stellt den Text aus den Daten der {@link Tkn} bereit.
     *
     * @param tkn Die {@link Tkn} dessen Daten genutzt werden.
     *
     * @return Liefert den fertigen Text.
     */
    private String getTextFromTkn(Tkn tkn)
    {
        // The first location that yields a name wins; locations without a name, or that fail to
        // load, are skipped.
        return tkn.getTknLocations().stream()
                .map(this::getTextFromTknLocation)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /**
     * Liefert den Namen des Standortes (Etage oder Arbeitsbereich) der {@link TknLocation}.
     *
     * @param tknLocation Quelle aus der die IDs des Standortes bezogen werden.
     * @return Liefert den Namen des Standortes.
     */
    private String getTextFromTknLocation(TknLocation tknLocation)
    {
        String text = null;
        try
        {
            // A floor id takes precedence over an area id; ids of 0 or less count as unset.
            if (tknLocation.getEtgId() > 0)
            {
                text = getEtgName(tknLocation.getEtgId());
            }
            else if (tknLocation.getCpfId() > 0)
            {
                text = getAreaName(tknLocation.getCpfId());
            }
        }
        catch (SQLException ex)
        {
            // Errors are logged and the location counts as nameless, so rendering goes on.
            Logger.getLogger(WarehouseBoxRenderer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return text;
    }

    /**
     * Liefert den passenden {@link Floor#getName() Namen} für den {@link Floor Standort}.<br>
     * Das Format in dem der String zurückgegeben wird sieht so aus:
     * <ol>
     * <li>Name des Gebäudes</li>
     * <li>/</li>
     * <li>{@link Floor#getName() Name} des Standortes</li>
     * </ol>
     *
     * @param etgId ID des Standortes.
     *
     * @return Liefert den String für den Standort.
     *
     * @throws SQLException Wenn der Standort nicht geladen werden konnte.
     */
    private String getEtgName(long etgId) throws SQLException
    {
        String text;
        Floor floor = getInfraStructureMethods().getFloor(etgId);
        // Gives "building/floor", such as "Building A/Floor 2".
        text = Optional.ofNullable(floor).map(etg -> String.format("%s/%s", etg.getBuilding().getName(), etg.getName())).orElse(null);
        return text;
    }

    /**
     * Liefert den String des Arbeitsbereiches.
     *
     * @param cpfId ID des Arbeitsbereiches.
     *
     * @return Liefert den String des Arbeitsbereiches
     *
     * @throws SQLException Wenn der Arbeitsbereich nicht geladen werden konnte.
     */
    private String getAreaName(long cpfId) throws SQLException
    {
        Area area = getInfraStructureMethods().getArea(cpfId);
        return Optional.ofNullable(area).map(cpf -> cpf.getName()).orElse(null);
    }

    /**
     * Liefert {@link InfraStructureMethods}.
     *
     * @return Liefert {@link InfraStructureMethods}.
     */
    private InfraStructureMethods getInfraStructureMethods()
    {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        return InfraStructureMethods.getInstance(db);
    }

    /**
     * Liefert das {@link Icon}, welches für den {@link Instance} in dem {@link WarehouseBox}
     * verwendet werden soll.
     *
     * @param value Das Objekt, welches den Eintrag des {@link WarehouseBox} darstellt.
     * @return Liefert das {@link Icon} welches für den dargestellten {@link Instance eintrag}
     * verwendet werden soll.
     */
    private Icon getIcon(Object value)
    {
        return Optional.ofNullable(value)
                .filter(Instance.class::isInstance)
                .map(Instance.class::cast)
                .map(this::getIcon)
                .orElse(null);
    }

    /**
     * Liefert das {@link Icon} für den übergebenen {@link Instance}.
     *
     * @param instance Die anzuzeigende {@link Instance} der die Warehouse-Instanz anzeigt.
     * @return Liefert das {@link Icon} für den Eintrag der Instanz.
     */
    private Icon getIcon(Instance instance)
    {
        Icon icon;
        // Ids of 0 or less, such as the delete dummy, get the delete icon.
        if (instance.getId() > 0)
        {
            icon = IfcaImg.getIcon(instance, ImgSize.SMALL);
        }
        else
        {
            icon = IfcaImg.getIcon(IfcaIconType.DELETE, ImgSize.SMALL);
        }
        return icon;
    }

}
