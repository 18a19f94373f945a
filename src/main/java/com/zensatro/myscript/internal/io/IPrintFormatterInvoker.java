/*
 * Prints an engine object through a print formatter's native interface. printObject reads the
 * native references of the engine, the formatter and the object, and looks up the formatter's
 * interface function. It then builds the format string "%!p", packs all four values into a
 * PrintObjectParameters list and makes a boolean native call. A false result leads to
 * Library.getError on the engine.
 */
package com.zensatro.myscript.internal.io;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Int8;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.ParameterList;

public final class IPrintFormatterInvoker {
    /**
     * Interface id looked up on the formatter to obtain pFunc.
     */
    private static final int IFACE = VO_IO_I.VO_IPrintFormatter.getValue();
    /**
     * Index passed with pFunc to select the print function.
     */
    private static final int PRINT = 0x00000000;

    public final void printObject(EngineObject printFormatter, EngineObject object) {
        final long pEngine = printFormatter.getEngine().getNativeReference();
        final long pTarget = printFormatter.getNativeReference();
        final long pObject = object.getNativeReference();
        final long pFunc = Library.getInterface(pEngine, pTarget, IFACE);

        // null-terminated format string "%!p"
        Int8[] chars = Int8.newArray(4);
        chars[0].set((byte) '%');
        chars[1].set((byte) '!');
        chars[2].set((byte) 'p');
        chars[3].set(0);

        PrintObjectParameters parameters = new PrintObjectParameters();
        parameters.engine.set(pEngine);
        parameters.target.set(pTarget);
        // format receives the first element of the four-character array.
        parameters.format.set(chars[0]);
        parameters.object.set(pObject);

        // Any false return counts as failure; getError is then called, and its result is not used
        // here.
        if (!Library.invokeBooleanInterfaceFunction(pEngine, pFunc, PRINT, parameters)) {
            Library.getError(pEngine);
        }
    }

    /**
     * Argument list for the print call, holding the engine, the formatter target, the format
     * string pointer and the object to print.
     */
    private final static class PrintObjectParameters extends ParameterList {
        final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
        final ParameterList.Pointer format = new ParameterList.Pointer();
        final ParameterList.OpaquePointer object = new ParameterList.OpaquePointer();

        private PrintObjectParameters() {
            super();
        }
    }
}
