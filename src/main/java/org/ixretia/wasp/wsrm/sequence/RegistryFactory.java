package org.ixretia.wasp.wsrm.sequence;

import org.idoox.wasp.Context;
import org.idoox.wasp.InstanceNotFoundException;
import org.ixretia.logging.Category;

/**
 * <p>
 * <strong>Summary: </strong> RegistryFactory is factory giving access to
 * concrete registry implementation via getter methods.
 * </p>
 * <p>
 * <strong>Description: </strong> There are three types of registries:
 * <ol>
 * <li>InputSequenceRegistry</li>
 * <li>OutputSequenceRegistry</li>
 * <li>DuplexSequenceRegistry</li>
 * </ol>
 * Each registry handles one type of sequence.
 * </p>
 * 
 * @see InputSequence
 * @see OutputSequence
 * @see DuplexSequence
 */
public abstract class RegistryFactory {
    private static final Category log = Category.getCategory(RegistryFactory.class.getName());

    private static RegistryFactory factory;

    /**
     * Returns instance of the factory.
     * 
     * @return registry factory
     * @throws InstanceNotFoundException thrown when the instance is not found
     */
    public synchronized static RegistryFactory getInstance() throws InstanceNotFoundException {
        // The instance is looked up through Context on first use and then cached. If the lookup
        // throws, factory stays null and the next call tries again.
        if (factory == null) {
            factory = (RegistryFactory) Context.getInstance(RegistryFactory.class);
        }
        return factory;
    }

    /**
     * Returns concrete input sequence registry.
     * 
     * @return input sequence registry
     */
    public abstract InputSequenceRegistry getInputSequenceRegistry();

    /**
     * Returns concrete output sequence registry.
     * 
     * @return output sequence registry
     */
    public abstract OutputSequenceRegistry getOutputSequenceRegistry();

    /**
     * Returns concrete duplex sequence registry.
     * 
     * @return duplex sequence registry
     */
    public abstract DuplexSequenceRegistry getDuplexSequenceRegistry();
}
