/*
 * A mutable bean for a role, with a sorted, duplicate-free set of concept names. compareTo lets
 * roles be kept in sorted sets and maps, and toString prints one aligned "field = value" line per
 * field.
 */
package cl.solnoria.core.registry;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A role of an application: its application id, id, description and concepts. Roles sort by
 * application id, then by id.
 */
public class AppRole implements Serializable, Conceptable, Comparable {

    private static final long serialVersionUID = 1L;
    private String appID;
    private String id;
    private String description;
    /**
     * TreeSet keeps the names in natural String order and drops duplicates. A null name would
     * throw on add, since TreeSet compares it.
     */
    private SortedSet concepts = new TreeSet();

    public AppRole() {
    }

    public AppRole(String appID, String id) {
        this.appID = appID;
        this.id = id;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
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

    /**
     * Adding a name already present leaves the set unchanged.
     */
    public void addConcept(String name) {
        concepts.add(name);
    }

    public boolean hasConcept(String name) {
        return concepts.contains(name);
    }

    /**
     * Throws ClassCastException for a non-AppRole and NullPointerException when either appID or id
     * is null. The ids compare as text, so with the same appID the role "10" sorts before "2".
     */
    public int compareTo(Object o) {
        AppRole appRole = (AppRole) o;
        int c = appID.compareTo(appRole.appID);
        return c != 0 ? c : id.compareTo(appRole.id);
    }

    /**
     * Prints null for unset fields; the concepts appear in TreeSet's bracketed, sorted form.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("appID       = ").append(appID).append("\n");
        sb.append("id          = ").append(id).append("\n");
        sb.append("description = ").append(description).append("\n");
        sb.append("concepts    = ").append(concepts).append("\n");
        return sb.toString();
    }
}
