package org.ixretia.wasp.wsrm.sequence;

import org.idoox.util.WrappedException;

/**
 * <p>
 * <strong>Summary: </strong>
 * SequenceException is base class for sequence exceptions.
 * </p>
 */

public class SequenceException extends WrappedException { 

    /**
     * The sequence the exception relates to, if any.
     */
    private OneWaySequence sequence;

    /**
     * Constructor of SequenceException for a given sequence.
     *  
     * @param msg message of exception
     * @param sequence sequence the exception relates to
     */
    public SequenceException(String msg, OneWaySequence sequence) {
        // With no sequence, msg is used as given, even if null. With a sequence and a null msg,
        // the message becomes "Sequence " plus the id, e.g. "Sequence abc".
        super(sequence == null ? msg : msg == null ? "Sequence " + sequence.getID() : msg);
        this.sequence = sequence;
    }

    /**
     * Constructor of SequenceException for a given sequence.
     *  
     * @param msg message of exception
     * @param reason Throwable object reason of exception
     * @param sequence sequence the exception relates to
     */
    public SequenceException(String msg, Throwable reason, OneWaySequence sequence) {
        super(sequence == null ? msg : msg == null ? "Sequence " + sequence.getID() : msg, reason);
        this.sequence = sequence;
    }

    /**
     * Constructor of SequenceException for a given sequence.
     *  
     * @param reason Throwable object reason of exception
     * @param sequence sequence the exception relates to
     */
    public SequenceException(Throwable reason, OneWaySequence sequence) {
        // The message comes from reason alone, and the sequence adds nothing to it.
        super(reason);
        this.sequence = sequence;
    }  

    public OneWaySequence getSequence() {
        return sequence;
    }

    public SequenceException() {
    }

    /** Sequence specific constructor with explict exception message */
    public SequenceException(String exceptionMessage) {
        super(exceptionMessage);
    }

    /** Sequence specific constructor with explict exception message */
    public SequenceException(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
    }

    /** Sequence specific constructor with a reason */
    public SequenceException(Throwable reason) {
        super(reason);
    }

    /**
     * No message is passed to the superclass. Only getSequence carries information.
     */
    public SequenceException(OneWaySequence sequence) {
        this.sequence = sequence;
    }
}
