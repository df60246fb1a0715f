package org.ixretia.wasp.wsrm.sequence;

/**
 * Incoming side of a sequence. Confirmation is per message number; getCurrentMessageNumber gives
 * the message now being handled.
 */
public interface InputSequence extends OneWaySequence {
    /**
     * Set input sequence explicit confirmation.
     * 
     * @param explicitConfirmation
     * @throws SequenceException
     */
    public void setExplicitConfirmation(boolean explicitConfirmation) throws SequenceException;

    /**
     * Get current message number.
     *
     * @return current message number
     */
    public long getCurrentMessageNumber();

    /**
     * 
     * @return return explicit confirmation
     */
    public boolean isExplicitConfirmation();

    /**
     * Confirm current active message.
     * 
     * @throws SequenceException
     */
    public void confirmCurrentMessage() throws SequenceException;

    /**
     * Confirm one specific message.
     * 
     * @param messageNumber
     * @throws SequenceException
     */
    public void confirmMessage(long messageNumber) throws SequenceException;
}
