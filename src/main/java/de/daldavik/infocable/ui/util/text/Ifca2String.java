/*
 * Turns model objects into display strings, with one constant per kind of object. Each constant's
 * getText returns a string only for objects of its own kind and null for anything else.
 * getExportText and getToolTipText fall back to getText unless a constant overrides them. Area and
 * Floor override the export text, and NetObject, CatalogObject, ChildCatalogObject, Company,
 * Address, Status and Craft override the tooltip. Several constants build their text by calling
 * other constants: Area and Floor append WriteProteced's marker, SlotInstance falls back to Slot,
 * and Company's tooltip goes through Address.
 */
package de.daldavik.infocable.ui.util.text;

import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.ChildCatalogObject;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.ZoneClass;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.organisation.Address;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.records.ApSex;
import de.daldavik.infocable.model.records.LknGeoTyp;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.infocable.model.records.Zustand;
import de.daldavik.infocable.ui.util.text.res.IfcaClassResourceUtil;

import java.util.Objects;
import java.util.Optional;

/**
 * Returning null for a foreign object lets a caller tell "not my kind" apart from a real string.
 * Default is the only constant that answers for every non-null object.
 */
public enum Ifca2String {
    Long { @Override public String getText(Object object) {
        // Inside this enum, Long and Integer also name constants. instanceof and casts are type
        // contexts, though, so these lines test java.lang.Long and java.lang.Integer.
        if(object instanceof Long){
            return ((Long)object).toString();
        }
        return null;
    } },
    Integer { @Override public String getText(Object object) {
        if(object instanceof Integer){
            return ((Integer)object).toString();
        }
        return null;
    } },
    Tkn { @Override public String getText(Object object) {
        if(object instanceof Tkn){
            // The type string is computed first so it can be used both with and without a name. A
            // name of "A1" with type string "X" gives "A1 X". A blank or null name gives just "X".
            // A non-blank name is kept untrimmed.
            String szTknArt =IfcaStringConverter.getTypeFormatString(IfcaModelSupport.getTknArtFromTkn((Tkn)object));
            return Optional.ofNullable(((Tkn)object).getName()).filter(name -> name.trim().length()>0)
                    .map(name -> String.format("%s %s",name,szTknArt) ).orElse(szTknArt);
        }
        return null;
    } },
    TknArt { @Override public String getText(Object object) {
        if(object instanceof TknArt){
            return IfcaStringConverter.getTypeFormatString(IfcaModelSupport.getTknArt((TknArt)object));
        }
        return null;
    } },
    NetObject { @Override public String getText(Object object) {
        if(object instanceof NetObject){
            return ((NetObject)object).getName();
        }
        return null;
    }
        @Override
        public String getToolTipText(Object object) {
            if(object instanceof NetObject){
                // For an Instance, the tooltip comes from its catalog object: the long name, or
                // the name if there is none. Every other NetObject gets its name as the tooltip.
                if(object instanceof Instance){
                    return CatalogObject.getToolTipText(((Instance)object).getCatalogObject());
                }
                return super.getToolTipText(object);
            }
            return null;
        }
    },
    CatalogObject { @Override public String getText(Object object) {
        if(object instanceof CatalogObject){
            return ((CatalogObject)object).getName();
        }
        return null;
    }

        @Override
        public String getToolTipText(Object object) {
            if(object instanceof CatalogObject){
                // Only null falls back to the name; an empty long name is returned as it is.
                return Optional.ofNullable(((CatalogObject) object).getKtLangbez()).orElse(this.getText(object));
            }
            return null;
        }
    },
    ChildCatalogObject { @Override public String getText(Object object) {
        if(object instanceof ChildCatalogObject){
            // The text shown is the parent catalog object's name, not anything read from the child
            // itself.
            return CatalogObject.getText(((ChildCatalogObject) object).getCatalogObject());
        }
        return null;
    }

        @Override
        public String getToolTipText(Object object) {
            if(object instanceof ChildCatalogObject){
                return CatalogObject.getToolTipText(((ChildCatalogObject) object).getCatalogObject());
            }
            return null;
        }
    },
    Structure { @Override public String getText(Object object) {
        if(object instanceof Structure){
            return ((Structure)object).getLabel();
        }
        return null;
    } },
    Port { @Override public String getText(Object object) {
        if(object instanceof Port){
            return ((Port)object).getName();
        }
        return null;
    } },
    SgArt { @Override public String getText(Object object) {
        if(object instanceof SgArt){
            String symbol =((SgArt)object).getSymbol();
            // The symbol is appended to a fixed resource key prefix. The looked-up string then
            // goes through the same type formatting used for the other record kinds.
            return IfcaStringConverter.getTypeFormatString(IfcaClassResourceUtil.getString("c752df1b-b5a3-4408-97c5-a762b6157ca5."+symbol));
        }
        return null;
    } },
    ZoneType { @Override public String getText(Object object) {
        if(object instanceof ZoneType){
            return IfcaStringConverter.getTypeFormatString(((ZoneType)object).getZotTypname());
        }
        return null;
    } },
    ZoneClass { @Override public String getText(Object object) {
        if(object instanceof ZoneClass){
            return IfcaStringConverter.getTypeFormatString(((ZoneClass)object).getName());
        }
        return null;
    } },
    Attribute { @Override public String getText(Object object) {
        if(object instanceof Attribute){
            return ((Attribute) object).getLabel();
        }
        return null;
    }
    },
    AttributeValue { @Override public String getText(Object object) {
        if(object instanceof AttributeValue){
            // orElseGet means the value is read only when the label is null.
            return Optional.ofNullable(((AttributeValue)object).getLabel()).orElseGet(()->((AttributeValue)object).getValue());
        }
        return null;
    }
    },
    CompFile { @Override public String getText(Object object) {
        if(object instanceof CompFile){
            return ((CompFile)object).getName();
        }
        return null;
    } },
    Area { @Override public String getText(Object object) {
        if(object instanceof Area){
            // The write-protect marker follows the file name with no separator. For a writable
            // file the marker is "", so the text is just the name.
            return String.format("%s%s", CompFile.getText(((Area)object).getCompFile()), WriteProteced.getText(((Area)object).getCompFile()));
        }
        return null;
    }
        @Override
        public String getExportText(Object object) {
            if(object instanceof Area){
                // The export text leaves out the write-protect marker.
                return String.format("%s", CompFile.getText(((Area)object).getCompFile()));
            }
            return null;
        }
    },
    Building { @Override public String getText(Object object) {
        if(object instanceof Building){
            return ((Building)object).getName();
        }
        return null;
    } },
    Floor { @Override public String getText(Object object) {
        if(object instanceof Floor){
            // Gives the building name, then the marker for the building's file, then the U+279C
            // arrow and the floor name. For a writable building "B1" with floor "EG", the result
            // is "B1 ➜ EG".
            return String.format("%s%s \u279c %s", Building.getText(((Floor)object).getBuilding()), WriteProteced.getText(((Floor)object).getBuilding().getCompFile()), ((Floor)object).getName());
        }
        return null;
    }
        @Override
        public String getExportText(Object object) {
            if(object instanceof Floor){
                // The export form keeps the arrow but drops the write-protect marker.
                return String.format("%s \u279c %s", Building.getText(((Floor)object).getBuilding()), ((Floor)object).getName());
            }
            return null;
        }
    },
    WriteProteced { @Override public String getText(Object object) {
        // Only a CompFile is accepted. A writable file yields "" rather than null, so Area and
        // Floor can concatenate the result safely.
        if(object instanceof CompFile){
            return ((CompFile)object).isWriteProtected()
                    ?IfcaClassResourceUtil.getString("eb0f6a4d-6635-4c04-b3c4-5dfe0dc1c2f5")
                    : "";
        }
        return null;
    } },
    Contact{@Override
    public String getText(Object object) {
        if(object instanceof Contact) {
            // Every part except the last name ends with its own space, and missing parts
            // contribute "". For example, sex unknown, no title, first name "A" and name "B" give
            // "A B". If all parts are missing, the result is "".
            return this.getSex((Contact) object)+
                    this.getTitle((Contact) object)+
                    this.getSurname((Contact) object)+
                    this.getName((Contact) object);
        }
        return null;
    }public String getSex(Contact contact){
        // A sex of ApSex.Unknown is dropped exactly as if it were null.
        return Optional.ofNullable(contact.getApSex()).filter(apSex -> apSex!= ApSex.Unknown)
                .map(apSex -> IfcaModelSupport.getApSex(apSex)+" ")
                .orElse("");
    }
        public String getTitle(Contact contact){
            return getOptionalTrimmed(contact.getTitle())
                    .map(title -> title+" ")
                    .orElse("");
        }
        public String getSurname(Contact contact){
            return getOptionalTrimmed(contact.getfName())
                    .map(fName -> fName+" ")
                    .orElse("");
        }
        public String getName(Contact contact){
            return getOptionalTrimmed(contact.getName())
                    .orElse("");
        }
        public Optional<String> getOptionalTrimmed(String stringValue){
            // Trimming happens before the emptiness check, so a whitespace-only value counts as
            // missing.
            return Optional.ofNullable(stringValue).map(String::trim).filter(string -> string.length()>0);
        }
    },
    Company{@Override
    public String getText(Object object) {
        if(object instanceof Company) {
            return ((Company) object).getName();
        }
        return null;
    }
        @Override
        public String getToolTipText(Object object) {
            if(object instanceof Company) {
                // A null address gives null from Address.getToolTipText, because it fails the
                // instanceof test. In that case the tooltip falls back to the company name.
                return Optional.ofNullable(Address.getToolTipText(((Company) object).getAddress())).orElse(Company.getText(object));
            }
            return null;
        } },
    Address { @Override public String getText(Object object) {
        if(object instanceof Address){
            return ((Address)object).getCity();
        }
        return null;
    }
        @Override
        public String getToolTipText(Object object) {
            if(object instanceof Address){
                // Street "S" with city "C" gives "S, C". A city alone gives "C". With no city the
                // street is returned as it is, which may be null.
                return Optional.ofNullable(((Address) object).getCity())
                        .map(city ->Optional.ofNullable(((Address) object).getAddress())
                                .map(street -> street+ ", "+ city)
                                .orElse(city)).orElse(((Address) object).getAddress());
            }
            return null;
        } },
    SlotInstance { @Override public String getText(Object object) {
        if(object instanceof SlotInstance){
            // Uses the instance's own name when it has one; otherwise it uses the name of its
            // slot.
            return Optional.ofNullable(((SlotInstance)object).getName()).orElseGet(()->Slot.getText(((SlotInstance)object).getSlot()));
        }
        return null;
    }
    },
    Slot { @Override public String getText(Object object) {
        if(object instanceof Slot){
            return ((Slot)object).getName();
        }
        return null;
    } },
    OpeningType { @Override public String getText(Object object) {
        if(object instanceof LknGeoTyp){
            return IfcaStringConverter.getTypeFormatString(IfcaModelSupport.getOpeningType((LknGeoTyp)object));
        }
        return null;
    } },
    GroupInstance { @Override public String getText(Object object) {
        if(object instanceof GroupInstance){
            return ((GroupInstance)object).getName();
        }
        return null;
    } },
    GroupType { @Override
    public String getText(Object object) { if(object instanceof GroupType) {
        return ((GroupType) object).getLabel();
    }
        return null;
    } },
    ConditionType { @Override public String getText(Object object) {
        if(object instanceof Zustand){
            return IfcaModelSupport.getConditionType((Zustand)object);
        }
        return null;
    } },
    Status {  @Override public String getText(Object object) {
        if(object instanceof de.daldavik.infocable.model.status.Status){
            return ((de.daldavik.infocable.model.status.Status)object).getShortName();
        }
        return null;
    }
        @Override
        public String getToolTipText(Object object) {
            // The displayed text is the short name and the tooltip is the full name. Craft follows
            // the same scheme.
            if(object instanceof de.daldavik.infocable.model.status.Status){
                return ((de.daldavik.infocable.model.status.Status) object).getName();
            }
            return null;
        } },
    Craft { @Override public String getText(Object object) {
        if(object instanceof de.daldavik.infocable.model.craft.Craft){
            return ((de.daldavik.infocable.model.craft.Craft)object).getShortName();
        }
        return null;
    }
        @Override
        public String getToolTipText(Object object) {
            if(object instanceof de.daldavik.infocable.model.craft.Craft){
                return ((de.daldavik.infocable.model.craft.Craft) object).getName();
            }
            return null;
        } },
   BePatient{ @Override public String getText(Object object) {
       // Only an object equal to the BE_PATIENT constant is recognised, and that constant is
       // returned unchanged.
       if(Objects.equals(de.daldavik.core.ui.pane.BePatient.BE_PATIENT,object)){
           return de.daldavik.core.ui.pane.BePatient.BE_PATIENT;
       }
    return null;
    }
    },
    SceneViewDimension{@Override public String getText(Object object){
        // Compares by identity against the two scene dimension constants. Any other value, null
        // included, yields null.
        if(object== de.daldavik.cafm.geom.scene.view.SceneViewDimension.TwoDimensional){
            return "[2D]";
        } else if(object==de.daldavik.cafm.geom.scene.view.SceneViewDimension.ThreeDimensional){
            return "[3D]";
        }
        else return null;
    }},
    Default{@Override
    public String getText(Object object) {
        if(Objects.nonNull(object)){
            // Strings are returned as they are. Any other non-null object is turned into text with
            // its toString.
            if(object instanceof String){
                return (String) object;
            }
            return Objects.toString(object);
        }else{
            return null;
        }
    } };
    public abstract String getText(Object object);
    /**
     * Constants without their own override export exactly what they display.
     */
    public String getExportText(Object object){
        return this.getText(object);
    }
    /**
     * Constants without their own override show their display text as the tooltip.
     */
    public String getToolTipText(Object object){
        return this.getText(object);
    }
}
