/*
 * Gives every SequenceListener callback an empty body, so a subclass overrides only the events it
 * needs and ignores creation, completion, break or expiry otherwise.
 */
package org.ixretia.wasp.wsrm.sequence;

/**
 * Abstract though it declares no abstract method, so it is only used through a subclass; onBreak
 * receives the exception rather than the sequence, and exception.getSequence() may return null
 * when that exception was built without one.
 */
public abstract class GenericSequenceListener implements SequenceListener {

    /* (non-Javadoc)
    * @see org.ixretia.wasp.wsrm.sequence.SequenceListener#onCreate(org.ixretia.wasp.wsrm.sequence.OneWaySequence)
    */
    public void onCreate(OneWaySequence sequence) {
    }

    /* (non-Javadoc)
    * @see org.ixretia.wasp.wsrm.sequence.SequenceListener#onComplete(org.ixretia.wasp.wsrm.sequence.OneWaySequence, org.ixretia.wasp.wsrm.sequence.OneWaySequence.State)
    */
    public void onComplete(OneWaySequence sequence, OneWaySequence.State previousState) {
    }

    /* (non-Javadoc)
     * @see org.ixretia.wasp.wsrm.sequence.SequenceListener#onBreak(org.ixretia.wasp.wsrm.sequence.SequenceException, org.ixretia.wasp.wsrm.sequence.OneWaySequence.State)
     */
    public void onBreak(SequenceException exception, OneWaySequence.State previousState) {
    }

    /* (non-Javadoc)
    * @see org.ixretia.wasp.wsrm.sequence.SequenceListener#onExpire(java.lang.String, boolean)
    */
    public void onExpire(String id, boolean output) {
    }

}
