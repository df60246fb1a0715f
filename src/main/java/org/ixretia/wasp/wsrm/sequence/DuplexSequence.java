/*
 * Pairs an input sequence with an output sequence under one sequence object.
 */
package org.ixretia.wasp.wsrm.sequence;

public interface DuplexSequence extends Sequence {
    public InputSequence getInputSequence();

    public OutputSequence getOutputSequence();
}
