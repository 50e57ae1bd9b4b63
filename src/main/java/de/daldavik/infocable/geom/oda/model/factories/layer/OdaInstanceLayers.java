/*
 * Maps a structure instance to the ODA layer its symbol is drawn on. It tests the instance against
 * a fixed sequence of structure codes and falls back to a default layer when none matches. The
 * single default method is mixed into symbol factories, which can override it and delegate back
 * here.
 */
package de.daldavik.infocable.geom.oda.model.factories.layer;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.Instance;

public interface OdaInstanceLayers {

  /**
   * Checks run in order and the first match returns, so an instance matching several codes gets
   * the layer of the earliest test; reordering the tests changes results.
   */
  default OdaLayer getOdaLayer(Instance instance) {
    if (StructureConstants.testInstance(instance, "UEBERGABEKNOTEN")) {
      return OdaLayer.PropertyPointLayer;
    }

    if (StructureConstants.testInstance(instance, "STUETZKNOTEN")) {
      return OdaLayer.SupportNodeLayer;
    }

    if (StructureConstants.testInstance(instance, "VTRASSE")) {
      return OdaLayer.VirtualPathWayLayer;
    }

    if (StructureConstants.testInstance(instance, "RADIOTRASSE")) {
      return OdaLayer.WlanPathWayLayer;
    }

    // Unlike its neighbours this check uses testNetObject, and it follows the virtual and radio
    // path checks, so those keep their own layers even if they would also match here.
    if (StructureConstants.testNetObject(instance, "TRASSEN")) {
      return OdaLayer.PathWayLayer;
    }


    if (StructureConstants.testInstance(instance, "ROUTING")) {
      return OdaLayer.PathWaySymbolLayer;
    }

    if (StructureConstants.testInstance(instance, "TUER")) {
      return OdaLayer.DoorLayer;
    }

    if (StructureConstants.testInstance(instance, "FENSTER")) {
      return OdaLayer.WindowLayer;
    }

    if (StructureConstants.testInstance(instance, "SCHOTT")) {
      return OdaLayer.BulkheadLayer;
    }

    if (StructureConstants.testInstance(instance, "ADAPTER")) {
      return OdaLayer.AdapterLayer;
    }

    if (StructureConstants.testInstance(instance, "AKKOMP")) {
      return OdaLayer.ActiveComponentLayer;
    }

    if (StructureConstants.testInstance(instance, "ENDGERAET")) {
      return OdaLayer.TerminalDeviceLayer;
    }

    // Both codes go to one test, and a match on it puts the instance on the rack layer.
    if (StructureConstants.testInstance(instance, "GESTELL", "SCHRANK")) {
      return OdaLayer.RackLayer;
    }

    if (StructureConstants.testInstance(instance, "UMSETZER")) {
      return OdaLayer.ConverterLayer;
    }

    if (StructureConstants.testInstance(instance, "VERTEILER")) {
      return OdaLayer.DistributorLayer;
    }

    if (StructureConstants.testInstance(instance, "CCTV")) {
      return OdaLayer.SurveillanceLayer;
    }

    if (StructureConstants.testInstance(instance, "HTRSYSTEME")) {
      return OdaLayer.HierarchicalPathWaySystemLayer;
    }

    // An instance matching none of the codes is not rejected but lands on the default layer.
    return OdaLayer.DefaultLayer;
  }

}
