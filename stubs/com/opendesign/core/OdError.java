// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** The exception the kernel raises for a failed call. */
public class OdError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final OdErrorContext context;

    public OdError(String description) {
        super(description);
        this.context = new OdErrorContext(description);
    }

    public OdErrorContext context() {
        return context;
    }
}
