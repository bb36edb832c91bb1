/*
 * A mutable bean for an application, with a sorted, duplicate-free set of concept names. It has
 * the same concept methods as AppRole but no ordering of its own.
 */
package cl.solnoria.core.registry;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An application of the registry: its id, description and concepts.
 */
public class Application implements Serializable, Conceptable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String description;
    /**
     * Sorted in natural String order; a repeated add is ignored, and a null name throws because
     * TreeSet compares it.
     */
    private SortedSet concepts = new TreeSet();

    public Application() {
    }

    public Application(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SortedSet getConcepts() {
        return concepts;
    }

    public void addConcept(String name) {
        concepts.add(name);
    }

    public boolean hasConcept(String name) {
        return concepts.contains(name);
    }

    /**
     * Fields never set print as "null", e.g. an Application built with id "app" and nothing else
     * shows description = null and concepts = [].
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id          = ").append(id).append("\n");
        sb.append("description = ").append(description).append("\n");
        sb.append("concepts    = ").append(concepts).append("\n");
        return sb.toString();
    }
}
