// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdEdBaseIO;

/** Command input from a string, one line per request. */
public class ExStringIO extends OdEdBaseIO {

    private ExStringIO(String input) {
        super(input);
    }

    public static OdEdBaseIO create(String input) {
        return new ExStringIO(input);
    }
}
