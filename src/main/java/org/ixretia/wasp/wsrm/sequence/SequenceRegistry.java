package org.ixretia.wasp.wsrm.sequence;

import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.Processing;

/**
 * Class holding the processing registry and helper methods to manage sequence
 * listeners and to get the active input and output sequences.
 */
public abstract class SequenceRegistry {

    /**
     * Single instance shared by all subclasses, and every listener and processing mapping goes
     * through it.
     */
    protected static final ProcessingRegistry processingRegistry = new ProcessingRegistry();

    /**
     * Add a sequence listener to listen to events within given processing. If
     * the processing is set to <code>null</code>, the listener is global.
     * 
     * @param listener
     * @param processing null for global listeners, not null for processing based listeners 
     */
    public static void addSequenceListener(SequenceListener listener, Processing processing) {
        processingRegistry.addSequenceListener(listener, processing);
    }

    /**
     * Removes sequence listener.
     * 
     * @param listener
     * @param processing in which the listener will be removed
     */
    public static void removeSequenceListener(SequenceListener listener, Processing processing) {
        processingRegistry.removeSequenceListener(listener, processing);
    }

    /**
     * Adds a sequence listener to generally listen to every sequence event.
     * 
     * @param listener
     */
    public static void addSequenceListener(SequenceListener listener) {
        // Global listeners are stored under the null processing key.
        processingRegistry.addSequenceListener(listener, null);
    }

    /**
     * Removes sequence listener.
     * 
     * @param listener to remove
     */
    public static void removeSequenceListener(SequenceListener listener) {
        processingRegistry.removeSequenceListener(listener, null);
    }

    /**
     * Gets output sequence for current call context 
     * 
     * @return instance of the OutputSequence for current call context 
     * @throws IllegalStateException
     */
    public static OutputSequence getActiveOutputSequence() throws IllegalStateException {
        CallContext callContext = Current.getCallContext();
        return getActiveOutputSequence(callContext);
    }

    /**
     * Gets output sequence for given call context.
     * 
     * @param callContext to get sequence from
     * @return instance of the OutputSequence for given call context
     * @throws IllegalStateException
     */
    public static OutputSequence getActiveOutputSequence(CallContext callContext) throws IllegalStateException {
        // Throws instead of returning null when there is no call context, for example when no call
        // is in progress on this thread.
        if (callContext == null) {
            throw new IllegalStateException("Call context is null, use service client call context instead.");
        }
        // The output sequence sits in a ThreadLocal under "sequence.output", so each thread sees
        // its own. A missing entry gives null.
        ThreadLocal tl = (ThreadLocal) callContext.getContextData().get("sequence.output");
        return (OutputSequence) (tl != null ? tl.get() : null);
    }

    /**
     * Gets current active input sequence for current call context.
     * 
     * @return instance of the InputSequence for current call context
     * @throws IllegalStateException
     */
    public static InputSequence getActiveInputSequence() throws IllegalStateException {
        CallContext callContext = Current.getCallContext();
        return getActiveInputSequence(callContext);
    }

    /**
     * Gets current active input sequence for given call context.
     * 
     * @param callContext to get sequence from 
     * @return instance of the InputSequence for given call context
     * @throws IllegalStateException
     */
    public static InputSequence getActiveInputSequence(CallContext callContext) throws IllegalStateException {
        if (callContext == null) {
            throw new IllegalStateException("Call context is null, use service client call context instead.");
        }
        // Unlike the output sequence, the input sequence is stored directly, not in a ThreadLocal.
        // It is null when absent.
        return (InputSequence) callContext.getContextData().get("sequence.input");
    }

}
