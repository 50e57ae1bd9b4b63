// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

/** What cloning does with a symbol table record of a name that is already there. */
public enum DuplicateRecordCloning {
    kDrcNotApplicable, kDrcIgnore, kDrcReplace, kDrcXrefMangleName, kDrcMangleName, kDrcUnmangleName
}
