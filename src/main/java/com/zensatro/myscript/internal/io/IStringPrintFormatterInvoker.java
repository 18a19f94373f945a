/*
 * Drives the two functions of a string print formatter's native interface, clear and toString.
 * Each method reads the engine and formatter references and looks up the interface function pFunc.
 * It then fills a call-interface object with engine and target, invokes it with the function's
 * index and checks the return slot. Failure in either method leads to Library.getError on the
 * engine.
 */
package com.zensatro.myscript.internal.io;

import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.engine.NativeFunctionCallInterface;
import com.zensatro.myscript.internal.engine.ParameterList;

public final class IStringPrintFormatterInvoker {
    private static final int IFACE = VO_IO_I.VO_IStringPrintFormatter.getValue();
    /**
     * Index values passed to invoke; CLEAR and TO_STRING pick different functions behind the same
     * pFunc.
     */
    private static final int CLEAR = 0x00000000;
    private static final int TO_STRING = 0x00000001;

    public final void clear(EngineObject printFormatter) {
        final long pEngine = printFormatter.getEngine().getNativeReference();
        final long pTarget = printFormatter.getNativeReference();
        final long pFunc = Library.getInterface(pEngine, pTarget, IFACE);
        {
            ClearCallInterface connector = new ClearCallInterface();
            connector.engine.set(pEngine);
            connector.target.set(pTarget);
            connector.invoke(pFunc, CLEAR);
            // Only a return byte of exactly 1 is success; 0, 2 or any other value goes to
            // getError.
            if (!(connector.retval.get() == 1)) {
                Library.getError(pEngine);
            }
        }
    }

    public final String toString(EngineObject printFormatter) {
        String s = null;
        final long pEngine = printFormatter.getEngine().getNativeReference();
        final long pTarget = printFormatter.getNativeReference();
        final long pFunc = Library.getInterface(pEngine, pTarget, IFACE);
        {
            ToStringCallInterface connector = new ToStringCallInterface();
            connector.engine.set(pEngine);
            connector.target.set(pTarget);
            connector.invoke(pFunc, TO_STRING);
            {
                final long value = connector.retval.get();
                // A zero pointer means no native string, so voNewStringUTF is skipped and s stays
                // null.
                if (value != 0) {
                    s = Library.voNewStringUTF(value);
                }
            }
            // s is null either when the native pointer was 0 or when voNewStringUTF gave null;
            // both cases call getError.
            if (s == null) {
                Library.getError(pEngine);
            }
        }
        // After a failure, the shown code returns null here.
        return s;
    }

    /**
     * retval holds clear's one-byte status; engine and target are the call's arguments.
     */
    private final static class ClearCallInterface extends NativeFunctionCallInterface {
        final ParameterList.UInt8 retval = new ParameterList.UInt8();
        final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();

        private ClearCallInterface() {
            super();
        }
    }

    /**
     * retval holds the native string pointer that toString converts, where 0 means failure.
     */
    private final static class ToStringCallInterface extends NativeFunctionCallInterface {
        final ParameterList.OpaquePointer retval = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
        final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();

        private ToStringCallInterface() {
            super();
        }
    }
}
