package com.zensatro.myscript.internal.io;

import com.zensatro.myscript.internal.engine.Structure;

/**
 * Holds an opaque charset pointer and a 32-bit eolType value.
 */
public final class voStringPrintFormatterInitializer extends Structure {
    Structure.OpaquePointer charset = new Structure.OpaquePointer();
    Structure.Int32 eolType = new Structure.Int32();
}
