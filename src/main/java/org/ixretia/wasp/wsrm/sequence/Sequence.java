package org.ixretia.wasp.wsrm.sequence;

import java.util.Date;

/**
 * Common base of one-way and duplex sequences. getID is unique per sequence.
 */
public interface Sequence {
    /**
     * Returns Sequence ID. ID is unique
     * 
     * @return sequence id
     */
    public String getID();

    /**
     * Set expire date of a sequence. 
     * 
     * @param expires date when Sequence Expires
     * @throws SequenceException
     */
    public void setExpires(Date expires) throws SequenceException;
}
