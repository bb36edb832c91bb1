/*
 * Static helpers for object arrays: a shallow copy that keeps the runtime element type, a copy
 * into an existing array of equal length, and a space-joined string form.
 */
package cl.solnoria.core.util;

public class Array
{

    private Array()
    {
    }

    public static Object[] clone(Object[] array)
    {
        if (array == null)
        {
            return null;
        }

        // The new array is created with the source's component type, so a cloned String[] can be
        // cast back to String[]. The elements themselves are shared, not copied.
        Object[] newArray = (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), array.length);
        System.arraycopy(array, 0, newArray, 0, newArray.length);
        return newArray;
    }

    public static void copy(Object[] src, Object[] dest)
    {
        if (src.length != dest.length)
        {
            throw new IllegalArgumentException("array must have same length");
        }
        System.arraycopy(src, 0, dest, 0, src.length);
    }

    public static String toString(Object[] array)
    {
        String s = "";
        for (int i = 0; i < array.length; ++i)
        {
            s = s + array[i];
            if (i + 1 < array.length)
            {
                s = s + " ";
            }
        }
        return s;
    }

}
