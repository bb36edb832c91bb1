package cl.solnoria.core.util;

import java.io.Serializable;

/**
 * Cola especial que no permite eliminar elementos y tiene un maximo de elementos,
 * por lo que si se agregan m&aacute;s, automaticamente elimina el primero.
 * <pre>
 * El comportamiento es el siguiente:
 *    UnRemovableQueue ail = new UnRemovableQueue(5);
 *    // Imagenes estado luego de cada paso.
 *    // F=First, L=Last
 *
 *    F = 0, L = 0
 *    ail.put(new String("A"));
 *    / 0 1 2 3 4 /
 *    / A /       /
 *    / F /       /
 *    / L /       /
 *
 *    F = 0, L = 1
 *    ail.put(new String("B"));
 *    / 0 1 2 3 4 /
 *    / A B /     /
 *    / F   /     /
 *    /   L /     /
 *
 *    F = 0, L = 2
 *    ail.put(new String("C"));
 *    / 0 1 2 3 4 /
 *    / A B C /   /
 *    / F     /   /
 *    /     L /   /
 *
 *    F = 0, L = 3
 *    ail.put(new String("D"));
 *    / 0 1 2 3 4 /
 *    / A B C D   /
 *    / F         /
 *    /       L   /
 *
 *    F=0, L = 4
 *    ail.put(new String("E"));
 *    / 0 1 2 3 4 /
 *    / A B C D E /
 *    / F         /
 *    /           L
 *
 *    F = 1, L = 0
 *    ail.put(new String("F"));
 *    / 0 1 2 3 4 /
 *    / F B C D E /
 *    /  F        /
 *    / L         /
 *
 *    F = 2, L = 1
 *    ail.put(new String("G"));
 *    / 0 1 2 3 4 /
 *    / F G C D E /
 *    /    F      /
 *    /   L       /
 *
 *    F = 3, L = 2
 *    ail.put(new String("H"));
 *    / 0 1 2 3 4 /
 *    / F G H D E /
 *    /      F    /
 *    /     L     /
 *
 * </pre>
 */
public class UnRemovableQueue implements Serializable {
    private static final long serialVersionUID = 8540683299155846502L;
    private int        maxElements;
    private Object[]   elements;
    private int        first;
    private int        last;
    private int        size;

    /**
     * @param maxElements maximo de elementos de la cola
     */
    public UnRemovableQueue(int maxElements) {
        this.maxElements = maxElements;
        // A capacity of zero makes the first put fail on the array write, and a negative one fails
        // here.
        this.elements = new Object[maxElements];
        // Both indexes start at -1 and are only meaningful once size is above zero; put resets
        // them on the first insert.
        this.first = -1;
        this.last = -1;
        this.size = 0;
    }

    /**
     * @return boolean true si la cola no tiene elementos.
     */
    public boolean isEmpty() {
        if (size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * La cantidad de elementos.
     *
     * @return  Cantidad de elementos en la cola. Entre 0 y maxElements
     */
    public int size() {
        return size;
    }

    /**
     * Agrega un elemento al valor final de la cola. Si la cola posee 'maxElements'
     * elementos, el primero elemento es remplazado por el nuevo.
     *
     * @param o El objeto insertado.
     */
     public void put(Object o) {
        if (isEmpty()) {
            this.elements[0] = o;
            this.first = 0;
            this.last = 0;
            this.size = 1;
        } else {
            // The index wraps modulo maxElements; with capacity 5 and last 4, the next slot is 0.
            this.last = ((this.last + 1) % this.maxElements);
            // Landing on first means the buffer is full, so the oldest element is overwritten and
            // first moves forward while size stays at maxElements.
            if (this.last == this.first) {
                this.first = ((this.first + 1) % this.maxElements);
            } else {
                this.size++;
            }
            this.elements[this.last] = o;
        }
    }

    /**
     * Obtiene el enesimo elemento de la cola.
     *
     * @param   index Número del elemento (entre 0  y size()-1)
     * @return  Elemento encontrado
     *
     * @throws IndexOutOfBoundsException Excepción.
     */
    public Object get(int index) {
        if ((index < 0) || (index >= size())) {
            throw new IndexOutOfBoundsException("index was: " + index + ":");
        }
        // Index 0 is always the oldest kept element. With first 2 and capacity 5, get(4) reads
        // slot (2+4)%5 = 1.
        return this.elements[((this.first + index) % this.maxElements)];
    }
}
