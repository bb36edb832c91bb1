/*
 * Serializable pair of a name and a mapped name, where only the name takes part in equality and
 * hashing.
 */
package cl.solnoria.core.util;

import java.io.Serializable;

public class Mapping implements Serializable {

    private static final long serialVersionUID = -3472927692047295586L;

    private String name;
    private String mappedName;

    public Mapping() {
    }

    public Mapping(String name) {
        this.name = name;
    }

    public Mapping(String name, String mappedName) {
        this.name = name;
        this.mappedName = mappedName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMappedName(String mappedName) {
        this.mappedName = mappedName;
    }

    public String getMappedName() {
        return mappedName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Mapping == false) {
            return false;
        }
        // A mapping with a null name equals nothing, not even itself; otherwise only the names are
        // compared and mappedName is ignored.
        if (name == null || o == null) {
            return false;
        }
        Mapping other = (Mapping) o;
        return name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0; otherwise the hash depends only on the name, like equals.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "(mappedName=" + name + ", fieldName=" + mappedName + ")";
    }

}
