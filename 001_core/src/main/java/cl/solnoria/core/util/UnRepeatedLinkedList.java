/*
 * Applies the same rule as the array-backed variant, on a LinkedList: add, add at an index and
 * both addAll forms drop any element for which contains, using equals, is already true, and each
 * check walks the whole list.
 */
package cl.solnoria.core.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class UnRepeatedLinkedList extends LinkedList {

    private static final long serialVersionUID = 2021349674797112422L;

    public UnRepeatedLinkedList() {

    }

    public UnRepeatedLinkedList(Collection coll) {
        super(coll);
    }

    public boolean add(Object o) {
        if (this.contains(o))
            return false;
        return super.add(o);
    }

    /**
     * A duplicate is dropped with no signal, since this void form cannot return false.
     */
    public void add(int index, Object element) {
        if (this.contains(element))
            return;
        super.add(index, element);
    }

    public boolean addAll(Collection coll) {
        Iterator it = coll.iterator();
        boolean changed = false;
        while (it.hasNext()) {
            Object o = it.next();
            if (this.add(o))
                if (!changed)
                    changed = true;
        }
        return changed;

    }

    public boolean addAll(int index, Collection coll) {
        Iterator it = coll.iterator();
        boolean insert = false;
        while (it.hasNext()) {
            Object o = it.next();
            if (!this.contains(o)){
                // Advancing index after each insert keeps the inserted elements in coll's order.
                this.add(index++, o);
                insert = true;
            }
        }
        return insert;
    }

}
