/*
 * Keeps an ArrayList free of duplicates. Every add and addAll path first asks contains, which
 * compares with equals, and skips an element already present, so each insert costs a scan of the
 * list.
 */
package cl.solnoria.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class UnRepeatedArrayList extends ArrayList {

    private static final long serialVersionUID = 8610827110413948784L;

    public UnRepeatedArrayList() {

    }

    public UnRepeatedArrayList(Collection coll) {
        // ArrayList's copy constructor would bypass add, so the elements go through addAll.
        super(coll.size());
        addAll(coll);
    }
    public UnRepeatedArrayList(int capacity) {
        super(capacity);
    }

    public boolean add(Object o) {
        if (this.contains(o))
            return false;
        return super.add(o);
    }

    public void add(int index, Object element) {
        if (this.contains(element))
            return;
        super.add(index, element);
    }

    /**
     * Each element passes through add, so repeats inside coll collapse too: adding [a, a, b] to
     * [b] gives [b, a] and returns true.
     */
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
                // The index moves on only after an insert, which keeps coll's order: [x, y] at 1
                // in [a, b] gives [a, x, y, b].
                this.add(index++, o);
                insert = true;
            }
        }
        return insert;
    }

}
