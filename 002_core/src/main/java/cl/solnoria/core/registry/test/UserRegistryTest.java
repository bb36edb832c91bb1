/*
 * Contract for one registry operation run by the command-line launcher.
 */
package cl.solnoria.core.registry.test;

public interface UserRegistryTest {
    public int execute(TestArguments arguments);
}
