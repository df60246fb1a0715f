package org.ixretia.wasp.wsrm.sequence;

/**
 * <p>
 * <strong>Summary: </strong>
 * InputSequenceRegistry is interface for input sequence registry
 * implementation. It is used to manage input sequences.
 * </p>
 * 
 * @see OutputSequenceRegistry
 */
public interface InputSequenceRegistry {
    
}
