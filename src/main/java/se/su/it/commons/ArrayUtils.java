package se.su.it.commons;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Array utility class that wraps some of {@link org.apache.commons.collections.CollectionUtils} as well as
 * common array functions: filter/select, collect, find and join.
 *
 */
public class ArrayUtils {

    /**
     * Turn an array into a collection.
     *
     * @param a Array to turn into a collection.
     * @param t Transformer to apply on items.
     * @return Collection with transformed items from <code>a</code>.
     */
    public static List toCollection(Object[] a, Transformer t) {
        // A null array gives an empty list. A null transformer adds the items unchanged.
        ArrayList<Object> lst = new ArrayList<Object>();

        if (a != null) {
            for (int i = 0; i < a.length; i++) {
                if (t != null) {
                    lst.add(t.transform(a[i]));
                } else {
                    lst.add(a[i]);
                }
            }
        }

        return lst;
    }

    /**
     * Turn an array into a collection.
     *
     * @param a Array to turn into a collection.
     * @return Collection from array.
     */
    public static List toCollection(Object[] a) {
        return toCollection(a, null);
    }

    /**
     * <p>Filter an array based on a predicate and a particular class.</p>
     *
     * @param a Array to filter.
     * @param cl Class used when calling {@link java.lang.reflect.Array#newInstance(java.lang.Class, int) Array.newInstance}
     * @param p Predicate
     * @return Array with objects that matches predicate.
     */
    public static Object[] filter(Object[] a, Class cl, Predicate p) {
        // Neither a nor p may be null. Matches keep their original order.
        List tmp = new ArrayList();
        for (int i = 0; i < a.length; i++) {
            if (p.evaluate(a[i])) {
                tmp.add(a[i]);
            }
        }

        return toArray(tmp, cl);
    }

    /**
     * Turn a collection into an array using a transformer and with new array of same size as collection.
     * <p>
     * See {@link java.lang.reflect.Array#newInstance(java.lang.Class, int) Array.newInstance}.
     *
     * @param c The collection.
     * @param cl Class of instance to create array of.
     * @param t Transformer that will transform items in array before setting them in the new array.
     * @return Transformed array out of collection.
     */
    public static Object[] toArray(Collection c, Class cl, Transformer t) {
        // cl is the component type of the result. An item not assignable to it makes Array.set
        // throw IllegalArgumentException, and a primitive cl makes the final Object[] cast fail.
        Object array = Array.newInstance(cl, c.size());

        int i = 0;
        for (Iterator it = c.iterator(); it.hasNext();) {
            Object o = it.next();
            if (t != null) {
                o = t.transform(o);
            }

            // Items are placed in iteration order, so the result follows the collection's
            // iterator.
            Array.set(array, i++, o);
        }

        return (Object[]) array;
    }

    /**
     * Turn a collection into an array with new array of same size as collection.
     *
     * @param c The collection.
     * @param cl Class of instance to create array of.
     * @return Array out of collection.
     */
    public static Object[] toArray(Collection c, Class cl) {
        return toArray(c, cl, null);
    }

    /**
     * Transform each element of an array into a new array of the given class.
     *
     * @param a Array to collect from.
     * @param cl Class of new array.
     * @param t Transformer used on each element in array, which then is included in the new array.
     * @return New array with transformed objects.
     */
    @SuppressWarnings("unchecked")
    public static Object[] collect(Object[] a, Class cl, Transformer t) {
        // The result has the same length as a. A null transformer copies the items as they are.
        Object array = Array.newInstance(cl, a.length);
        for (int i = 0; i < a.length; i++) {
            Object o = a[i];
            if (t != null) {
                o = t.transform(o);
            }

            Array.set(array, i, o);
        }

        return (Object[]) array;
    }

    /**
     * See {@link #collect(java.lang.Object[], java.lang.Class, org.apache.commons.collections.Transformer) collect} but without transformer.
     *
     * @param a Array to collect from.
     * @param cl Class of new array.
     * @return New array with objects.
     */
    public static Object[] collect(Object[] a, Class cl) {
        return collect(a, cl, null);
    }

    /**
     * Same as {@link org.apache.commons.collections.CollectionUtils#find(java.util.Collection, org.apache.commons.collections.Predicate) CollectionUtils.find} but for arrays.
     *
     * @param a Array to find in.
     * @param p Predicate that is used to pick out item.
     * @return Item from array or <code>null</code> if none was found that matched the predicate.
     */
    public static Object find(Object[] a, Predicate p) {
        // Returns the first match. A null result also comes back when the matching element is
        // itself null, so the two cases cannot be told apart.
        for (int i = 0; i < a.length; i++) {
            if (p.evaluate(a[i])) {
                return a[i];
            }
        }

        return null;
    }

    /**
     * Join all items in a array togeher from a specific index to a specific index separated by a string.
     *
     * @param a Array to get items from.
     * @param separator Separator to insert between items.
     * @param fromIndex Who to start with.
     * @param toIndex Where to end with.
     * @param t Transformer to apply on each element before toString is called.
     * @return String consisting of elements and separators.
     */
    public static String join(Object[] a, String separator, int fromIndex, int toIndex, Transformer t) {
        // toIndex is exclusive and must not be less than fromIndex; an empty range gives "". The
        // loop writes each item followed by a separator, and the last item is appended alone.
        // Example: join({"a","b","c"}, ", ", 0, 3) gives "a, b, c".
        if (toIndex == fromIndex) {
            return "";
        }

        StringBuffer buf = new StringBuffer();

        for (int i = fromIndex; i < toIndex - 1; i++) {
            Object o = a[i];
            if (t != null) {
                o = t.transform(o);
            }

            // Every element, after transforming, must be non-null, or toString throws
            // NullPointerException.
            buf.append(o.toString()).append(separator);
        }

        Object o = a[toIndex - 1];
        if (t != null) {
            o = t.transform(o);
        }

        buf.append(o.toString());

        return buf.toString();
    }

    /**
     * <p>Join all items in a array togeher from a specific index to a specific index separated by a string.</p>
     * <p>See {@link #join(java.lang.Object[], java.lang.String, int, int, org.apache.commons.collections.Transformer) join}.</p>
     *
     * @param a Array to get items from.
     * @param separator Separator to insert between items.
     * @param fromIndex Who to start with.
     * @param toIndex Where to end with.
     * @return Joined string.
     */
    public static String join(Object[] a, String separator, int fromIndex, int toIndex) {
        return join(a, separator, fromIndex, toIndex, null);
    }

    /**
     * <p>Without transformer, fromIndex and toIndex.</p>
     * <p>See {@link #join(java.lang.Object[], java.lang.String, int, int, org.apache.commons.collections.Transformer) join}.</p>
     *
     * @param a Array to get items from.
     * @param separator Separator to insert between items.
     * @return Joined string.
     */
    public static String join(Object[] a, String separator) {
        // Joins the whole array.
        return join(a, separator, 0, a.length);
    }
}
