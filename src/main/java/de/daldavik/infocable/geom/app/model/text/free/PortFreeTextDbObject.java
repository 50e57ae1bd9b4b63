/*
 * Free text attached to a PortInstance and always created with a cpf id of 0. For instance texts
 * its content comes from the port text handling of PortTextDbObject. Otherwise it sits in slot 0
 * of a lazily allocated array with one slot per PortInstanceTextType value. The label decides
 * which path the constructor, getText and setText take.
 */
package de.daldavik.infocable.geom.app.model.text.free;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.awt.Color;
import java.util.Objects;

import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;

/**
 * Freitext einer Port-Instanz; Instanz-Texte werden über PortTextDbObject
 * behandelt, freie Texte im ersten Eintrag der Textwerte gehalten.
 */
public class PortFreeTextDbObject extends AbstractFreeTextDbObject implements PortTextDbObject {

    private String[] textValues;

    public PortFreeTextDbObject(PortInstance portInstance,
                                long txtId,
                                String txtLabel,
                                Point3d translation,
                                Quat4d quat4d,
                                int txtAbsetzpunkt,
                                double txtHoehe,
                                boolean txtAnzeigen,
                                String txtFreitext,
                                boolean txtFreitextan,
                                double txtSkalierung,
                                Color txtColor,
                                SceneType sceneGraphType,
                                int txtWeight,
                                int txtFontType) {

        // The label is already set by the super constructor, so isInstanceText below sees it; for
        // instance texts the given free text is dropped and invalidate is called instead.
        super(portInstance, txtId, 0L, txtLabel, translation, quat4d, txtAbsetzpunkt, txtHoehe,
                txtAnzeigen, txtFreitextan, txtSkalierung, txtColor, sceneGraphType, txtWeight, txtFontType);
        if (isInstanceText()) {
            invalidate();
        }
        else {
            setText(txtFreitext);
        }
    }

    @Override
    public boolean setText(String textValue) {
        if (isInstanceText()) {
            return PortTextDbObject.super.setText(textValue);
        }
        else {
            // Compares and writes slot 0 of the array getTextValues allocates on demand, returning
            // true only when the value changed.
            if (!Objects.equals(getTextValues()[0], textValue)) {
                getTextValues()[0] = textValue;
                return true;
            }
            return false;
        }
    }

    @Override
    public String getText() {
        if (isInstanceText()) {
            return PortTextDbObject.super.getText();
        }
        else {
            return getTextValues()[0];
        }
    }

    @Override
    public String[] getTextValues() {
        // Allocated on first access with one slot per PortInstanceTextType constant; the live
        // array is returned, so writes through it change this object's text.
        if (Objects.isNull(textValues)) {
            textValues = new String[PortInstanceTextType.values().length];
        }
        return textValues;
    }
}
