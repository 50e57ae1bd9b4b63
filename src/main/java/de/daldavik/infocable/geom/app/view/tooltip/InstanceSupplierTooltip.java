/*
 * Dispatches on the runtime type of the object an InstanceSupplier holds. A chain of instanceof
 * checks picks one type, and the matching helper creates a new tooltip builder for that type and
 * returns its text. Every builder receives the same database supplier. The instance and port
 * instance builders, used also for SwgNode, additionally get the current symbol name. Objects of
 * no listed type yield null.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.HtrTr;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.infocable.model.wlan.WlanAntenna;
import de.daldavik.infocable.model.wlan.WlanPpv;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;

import java.util.function.Supplier;

/** Liefert je nach Art der vom InstanceSupplier gelieferten Instanz
 * den passenden Tooltip, z. B. für DoWi, PathWay oder HtrTr.
 */
public class InstanceSupplierTooltip implements Tooltip<InstanceSupplier<?>> {

    /**
     * Passed unchanged to each builder created here.
     */
    private final Supplier<IfcaDatabase> databaseSupplier;
    /**
     * Read anew for each Instance, PortInstance or SwgNode tooltip, so the symbol name in effect
     * at the time of the call is used.
     */
    private final Supplier<String> symbolNameSupplier;

    public InstanceSupplierTooltip(Supplier<IfcaDatabase> dbSupplier,
            Supplier<String> symNameSupplier) {
        this.databaseSupplier = dbSupplier;
        this.symbolNameSupplier = symNameSupplier;
    }

    @Override
    public String getTooltipText(InstanceSupplier<?> t) {
        // getInstance() is called once, and the result is tested against each type in turn.
        final Object object = t.getInstance();
        // The first matching check wins, so order matters. A subtype must be tested before any
        // type it extends, or the broader branch catches it; Instance, for example, takes every
        // subtype listed after it.
        if (object instanceof HtrTr) {
            return getHtrTrTooltip((HtrTr) object);
        } else if (object instanceof PathWay) {
            return getPathWayTooltip((PathWay) object);
        } else if (object instanceof Opening) {
            return getOpeningTooltip((Opening) object);
        } else if (object instanceof DoWi) {
            return getDoWiTooltip((DoWi) object);
        } else if (object instanceof WlanAntenna) {
            return getWlanAntennaTooltip((WlanAntenna) object);
        } else if (object instanceof Instance) {
            return getInstanceTooltip((Instance) object);
        } else if (object instanceof PortInstance) {
            return getPortInstanceTooltip((PortInstance) object);
        } else if (object instanceof Pin) {
            return getPinTooltip((Pin) object);
        } else if (object instanceof SlotInstance) {
            return getSlotInstanceTooltip((SlotInstance) object);
        } else if (object instanceof WlanPpv) {
            return getWlanPpvTooltip((WlanPpv) object);
        } else if (object instanceof Ppv) {
            return getPpvTooltip((Ppv) object);
        } else if (object instanceof Tkn) {
            return getTknTooltip((Tkn) object);
        } else if (object instanceof Zone) {
            return getZoneTooltip((Zone) object);
        } else if (object instanceof Locality) {
            return getLocalityTooltip((Locality) object);
        } else if (object instanceof SwgNode) {
            return getSwgNodeTooltip((SwgNode) object);
        } else if (object instanceof TextDbObject) {
            return getTextObjectTooltip((TextDbObject) object);
        } else if (object instanceof WTest) {
            return getWTestTooltip((WTest) object);
        } else if (object instanceof Attachments) {
            return getAttachmentTooltip((Attachments) object);
        }
        // Any other type, and a null instance, since instanceof is false for null, gives null
        // rather than empty text.
        return null;
    }

    private String getHtrTrTooltip(HtrTr htrTr) {
        // A fresh builder per call keeps no state between tooltips; it also reads the debug flag
        // at construction, so each tooltip sees the flag's current value.
        final HtrTrTooltip htrTrTooltip = new HtrTrTooltip(databaseSupplier);
        // The text is still returned when the length lookup fails, because that failure only
        // removes the length line.
        return htrTrTooltip.getTooltipText(htrTr);
    }

    private String getPathWayTooltip(PathWay pathWay) {
        final PathWayTooltip pathWayTooltip = new PathWayTooltip(databaseSupplier);
        return pathWayTooltip.getTooltipText(pathWay);
    }

    private String getDoWiTooltip(DoWi doWi) {
        // DoWiTooltip returns an empty string when building fails, rather than falling through to
        // another branch.
        final DoWiTooltip doWiTooltip = new DoWiTooltip(databaseSupplier);
        return doWiTooltip.getTooltipText(doWi);
    }

    private String getOpeningTooltip(Opening opening) {
        final OpeningTooltip openingTooltip = new OpeningTooltip(databaseSupplier);
        return openingTooltip.getTooltipText(opening);
    }

    private String getInstanceTooltip(Instance instance) {
        // The symbol name is fetched at this moment and fixed for this one builder.
        final InstanceTooltip instanceTooltip = new InstanceTooltip(databaseSupplier,
                symbolNameSupplier.get());
        return instanceTooltip.getTooltipText(instance);
    }

    private String getPortInstanceTooltip(PortInstance portInstance) {
        // Port instances, unlike pins and slot instances, also get the symbol name.
        final PortInstanceTooltip portInstanceTooltip = new PortInstanceTooltip(databaseSupplier,
                symbolNameSupplier.get());
        return portInstanceTooltip.getTooltipText(portInstance);
    }

    private String getPinTooltip(Pin pin) {
        final PinTooltip pinTooltip = new PinTooltip(databaseSupplier);
        return pinTooltip.getTooltipText(pin);
    }

    private String getSlotInstanceTooltip(SlotInstance slotInstance) {
        final SlotInstanceTooltip slotInstanceTooltip = new SlotInstanceTooltip(databaseSupplier);
        return slotInstanceTooltip.getTooltipText(slotInstance);
    }

    private String getWlanPpvTooltip(WlanPpv wlanPpv) {
        final WlanPpvTooltip wlanPpvTooltip = new WlanPpvTooltip(databaseSupplier);
        return wlanPpvTooltip.getTooltipText(wlanPpv);
    }

    private String getPpvTooltip(Ppv ppv) {
        final PpvTooltip ppvTooltip = new PpvTooltip(databaseSupplier);
        return ppvTooltip.getTooltipText(ppv);
    }

    private String getTknTooltip(Tkn tkn) {
        final TknTooltip tknTooltip = new TknTooltip(databaseSupplier);
        return tknTooltip.getTooltipText(tkn);
    }

    private String getZoneTooltip(Zone zone) {
        final ZoneTooltip zoneTooltip = new ZoneTooltip(databaseSupplier);
        return zoneTooltip.getTooltipText(zone);
    }

    private String getLocalityTooltip(Locality locality) {
        final LocalityTooltip localityTooltip = new LocalityTooltip(databaseSupplier);
        return localityTooltip.getTooltipText(locality);
    }

    /**
     * A SwgNode is shown with the Instance tooltip of getInstance().
     */
    private String getSwgNodeTooltip(SwgNode swgNode) {
        final InstanceTooltip instanceTooltip = new InstanceTooltip(databaseSupplier,
                symbolNameSupplier.get());
        return instanceTooltip.getTooltipText(swgNode.getInstance());
    }

    private String getTextObjectTooltip(TextDbObject textObject) {
        final TextObjectTooltip textElementTooltip = new TextObjectTooltip(databaseSupplier);
        return textElementTooltip.getTooltipText(textObject);
    }

    private String getWlanAntennaTooltip(WlanAntenna wlanRadioCell) {
        final WlanAntennaTooltip radioCellTooltip = new WlanAntennaTooltip(databaseSupplier);
        return radioCellTooltip.getTooltipText(wlanRadioCell);
    }

    private String getWTestTooltip(WTest wtest) {
        final WTestTooltip wtestTooltip = new WTestTooltip(databaseSupplier);
        return wtestTooltip.getTooltipText(wtest);
    }

    private String getAttachmentTooltip(Attachments attachments) {
        final AttachmentsTooltip attachmentsTooltip = new AttachmentsTooltip(databaseSupplier);
        return attachmentsTooltip.getTooltipText(attachments);
    }

}
