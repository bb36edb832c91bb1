/*
 * Checks that BusinessDelegateFactory.getInstance builds delegates from a map of delegate kinds to
 * classes: each call for a mapped kind gives a new object of that class, and a kind with no entry,
 * or one whose class has no no-argument constructor, is expected to end in BusinessException.
 */
package cl.solnoria.core.business;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BusinessDelegateFactoryTest {

    public static class LocalDelegate implements BusinessDelegate {
    }

    /**
     * Mapped to EJB_REMOTE so that the factory meets a class it cannot build without arguments.
     */
    public static class NoDefaultConstructor implements BusinessDelegate {
        public NoDefaultConstructor(String name) {
        }
    }

    @Test
    public void givesANewDelegateOfTheMappedClass() throws Exception {
        Map delegates = new HashMap();
        delegates.put(BusinessDelegateFactory.LOCAL, LocalDelegate.class);
        delegates.put(BusinessDelegateFactory.EJB_REMOTE, NoDefaultConstructor.class);

        BusinessDelegate delegate = BusinessDelegateFactory.getInstance(BusinessDelegateFactory.LOCAL, delegates);
        assertTrue(delegate instanceof LocalDelegate);
        // Two calls for the same kind must give distinct objects, so no delegate may be cached
        // between calls.
        assertNotSame(delegate, BusinessDelegateFactory.getInstance(BusinessDelegateFactory.LOCAL, delegates));

        // EJB_LOCAL has no entry in the map, and EJB_REMOTE maps to NoDefaultConstructor.
        String[] refused = { BusinessDelegateFactory.EJB_LOCAL, BusinessDelegateFactory.EJB_REMOTE };
        for (int i = 0; i < refused.length; i++) {
            try {
                BusinessDelegateFactory.getInstance(refused[i], delegates);
                fail(refused[i]);
            } catch (BusinessException expected) {
            }
        }
    }
}
