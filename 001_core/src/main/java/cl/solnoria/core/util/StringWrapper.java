package cl.solnoria.core.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contenedor de <code>String</code>.
 */
public class StringWrapper implements Comparable {

	/** Usado para ordenar strings en espanol */
	private static Collator collator = SpanishCollator.getInstance();

	/** String contenida */
	private String s;

	/**
	 * Contruye el objeto <code>StringWrapper</code>.
	 */
	public StringWrapper(String s) {
		this.s = s;
	}

	/** Retorna el string contenido. */
	public String getString() {
		return s;
	}

	/**
	 * Throws ClassCastException for anything but a StringWrapper. If SpanishCollator could not be
	 * built, collator is null and every comparison throws NullPointerException.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof StringWrapper))
			throw new ClassCastException();
		StringWrapper other = (StringWrapper) o;
		return collator.compare(getString(), other.getString());
	}

	/**
	 * Convierte un arreglo de <code>String</code> a arreglo de
	 * <code>StringWrapper</code>.
	 */
	private static StringWrapper[] convert(String[] array) {
		StringWrapper[] wrapperArray = new StringWrapper[array.length];
		for (int i = 0; i < array.length; i++)
			wrapperArray[i] = new StringWrapper(array[i]);
		return wrapperArray;
	}

	/**
	 * Convierte una <code>List</code> de <code>String</code> a
	 * <code>List</code> de <code>StringWrapper</code>.
	 */
	private static List convert(List list) {
		List wrapperList = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++)
			wrapperList.add(new StringWrapper((String) list.get(i)));
		return wrapperList;
	}

	/**
	 * Ordena un arreglo de <code>String</code> de acuerdo a
	 * <code>SpanishCollator</code>.
	 */
	public static void sort(String[] array) {
		StringWrapper[] wrapperArray = convert(array);
		// Arrays.sort on objects is stable, so strings the collator ranks equal keep their input
		// order.
		Arrays.sort(wrapperArray);
		for (int i = 0; i < wrapperArray.length; i++)
			array[i] = wrapperArray[i].getString();
	}

	/**
	 * Ordena una lista de <code>String</code> de acuerdo a
	 * <code>SpanishCollator</code>.
	 */
	public static void sort(List list) {
		// Conversion runs before clear(), so a non-String element throws ClassCastException with
		// the list untouched. The list must support clear() and add().
		List wrapperList = convert(list);
		Collections.sort(wrapperList);
		list.clear();
		for (int i = 0; i < wrapperList.size(); i++)
			list.add(((StringWrapper) wrapperList.get(i)).getString());
	}

	/**
	 * Ordena un arreglo de <code>StringWrapper</code> de acuerdo a
	 * <code>SpanishCollator</code>.
	 */
	public static void sort(StringWrapper[] array) {
		Arrays.sort(array);
	}

}
