/*
 * Adapts a native progress callback to an IProgress target. The native side fills the argument
 * slots of the call interface, and invoke reads the done and to-do counts from them. It then asks
 * the target whether to continue and writes the answer back into the return slot as 1 or 0.
 */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.IProgress;

public final class voNotifyProgressFunc extends NativeCallback {
    private final CallInterface callInterface;
    private final IProgress target;
    
    public voNotifyProgressFunc(final IProgress target) {
        this.target = target;
        this.callInterface = new CallInterface();
    }
    
    protected NativeFunctionCallInterface getCallInterface() {
        return this.callInterface;
    }
    
    /**
     * The target's boolean answer becomes 1 for true and 0 for false in the unsigned byte return
     * slot; a null target makes this throw NullPointerException.
     */
    protected void invoke() {
        final int amountDone = this.callInterface.amountDone.get();
        final int amountToDo = this.callInterface.amountToDo.get();
        this.callInterface.userParam.get();
        final boolean update = this.target.update(amountDone, amountToDo);
        this.callInterface.retval.set(update ? 1 : 0);
    }
    
    /**
     * Declares the return slot and the three arguments as parameter slots of the native call.
     */
    private static final class CallInterface extends NativeFunctionCallInterface {
        final ParameterList.UInt8 retval;
        final ParameterList.Int32 amountDone;
        final ParameterList.Int32 amountToDo;
        final ParameterList.OpaquePointer userParam;
        
        private CallInterface() {
            this.retval = new ParameterList.UInt8();
            this.amountDone = new ParameterList.Int32();
            this.amountToDo = new ParameterList.Int32();
            this.userParam = new ParameterList.OpaquePointer();
        }
    }
}
