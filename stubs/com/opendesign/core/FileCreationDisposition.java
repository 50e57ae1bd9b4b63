// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** What createFile does with an existing or missing file. */
public enum FileCreationDisposition {
    kCreateNew, kCreateAlways, kOpenExisting, kOpenAlways, kTruncateExisting
}
