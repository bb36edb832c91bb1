/*
 * Contract for objects that keep a sorted set of concepts, added and checked by name.
 */
package cl.solnoria.core.registry;

import java.util.SortedSet;

public interface Conceptable {
    public SortedSet getConcepts();
    
    public void addConcept(String name);
    
    public boolean hasConcept(String name);
}
