/*
 * Free text attached to an Instance, carrying the full set of text properties and a cpf id. For
 * instance texts the shown text is the instance's name, read on each call. Otherwise it is the
 * free text kept here.
 */
package de.daldavik.infocable.geom.app.model.text.free;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.Color;
import java.util.Objects;

import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;

/**
 * Freitext einer Instanz; Instanz-Texte liefern den Namen der Instanz.
 */
public class InstanceFreeTextDbObject extends AbstractFreeTextDbObject {

    private String txtFreitext;

    public InstanceFreeTextDbObject(Instance instance,
                                    long txtId,
                                    long cpfId,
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
        super(instance, txtId, cpfId, txtLabel, translation, quat4d, txtAbsetzpunkt, txtHoehe,
                txtAnzeigen, txtFreitextan, txtSkalierung, txtColor, sceneGraphType, txtWeight, txtFontType);
        setText(txtFreitext);
    }

    @Override
    public Instance getTextNetObject() {
        // Narrows the inherited text object to Instance, the type the constructor takes.
        return (Instance) super.getTextNetObject();
    }

    @Override
    public String getText() {
        // For instance texts the stored free text is ignored, so a later label change switches the
        // result between the name and the free text without touching txtFreitext.
        if (isInstanceText()) {
            return getTextNetObject().getName();
        }
        return txtFreitext;
    }

    @Override
    public boolean setText(String textValue) {
        // Stores the value even for instance texts, where getText does not show it, and returns
        // whether it differed from the previous value.
        if (!Objects.equals(this.txtFreitext, textValue)) {
            this.txtFreitext = textValue;
            return true;
        }
        return false;
    }
}
