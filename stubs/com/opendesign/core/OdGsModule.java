// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** A graphics module; its devices are headless (they keep the view maths and draw nothing). */
public class OdGsModule extends OdRxModule {

    OdGsModule(String moduleName) {
        super(moduleName);
    }

    public static OdGsModule cast(Object object) {
        return object instanceof OdGsModule ? (OdGsModule) object : null;
    }

    public OdGsDevice createDevice() {
        OdRxDictionary properties = new OdRxDictionary();
        for (String key : new String[] { "DoubleBufferEnabled", "DiscardBackFaces", "BlocksCache", "EnableMultithread",
                "DynamicSubEntHlt" }) {
            properties.putAt(key, OdRxVariantValue.createObject(false));
        }
        properties.putAt("MaxRegenThreads", OdRxVariantValue.createObject(1));
        return new OdGsDevice(properties);
    }
}
