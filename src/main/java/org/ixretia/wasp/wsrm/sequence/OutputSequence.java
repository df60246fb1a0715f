package org.ixretia.wasp.wsrm.sequence;

/**
 * Outgoing side of a sequence. getCurrentLength counts the messages so far, while setLength
 * declares the total.
 */
public interface OutputSequence extends OneWaySequence {
    /**
     * @return sequence's current length. Length is the number of its messages.
     */
    public long getCurrentLength();

    /**
     * Sets declared length of output sequence
     * 
     * @param length declared length of the sequence
     * @throws SequenceException
     */
    public void setLength(long length) throws SequenceException;

    /**
     * Finishes the sequence.
     * 
     * @throws SequenceException
     */
    public void finish() throws SequenceException;
}
