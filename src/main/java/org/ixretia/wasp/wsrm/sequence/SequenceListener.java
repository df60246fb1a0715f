package org.ixretia.wasp.wsrm.sequence;

/**
 * <p>
 * <strong>Summary: </strong> SequenceListener is general interface of a listener
 * of sequence events.
 * </p> 
 */

public interface SequenceListener {

    /**
     * Called when sequence object is created. It does not mean the
     * sequence is open.
     * 
     * @param sequence newly created sequence
     */
    public void onCreate(OneWaySequence sequence);

    /**
     * Called when sequence object is completed.
     * 
     * @param sequence completed sequence
     * @param previousState state before completion
     */
    public void onComplete(OneWaySequence sequence, OneWaySequence.State previousState);

    /**
     * Called when sequence object has reached breaking state.
     * 
     * @param t exception describing the break
     * @param previousState state before the break
     */
    public void onBreak(SequenceException t, OneWaySequence.State previousState);

    /**
     * Called when sequence object is expired.
     * 
     * @param sequenceId id of the expired sequence
     * @param output whether the expired sequence is an output sequence
     */
    public void onExpire(String sequenceId, boolean output);

}
