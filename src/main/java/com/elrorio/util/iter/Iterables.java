package com.elrorio.util.iter;

import com.elrorio.util.function.BiPredicate;
import com.elrorio.util.function.IdentityMapper;
import com.elrorio.util.function.ListCollector;
import com.elrorio.util.function.Mapper;
import com.elrorio.util.function.Predicate;
import com.elrorio.util.function.Sink;
import com.elrorio.util.function.StopCondition;
import com.elrorio.util.CollectionUtils;
import com.elrorio.util.Copyable;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of utility methods for working with {@link Iterator}s.
 */
public class Iterables {

    public static boolean breakEarly;

    /**
     * Filters an iterator and returns only the items matching the given {@link com.elrorio.util.function.Predicate}.
     *
     * @param iter  source iterator
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return a list containing elements matching the given predicate
     */
    public static <T> List<T> filterToList(Iterator<T> iter, Predicate<? super T> pred) {
        boolean flag = breakEarly;
        List<T> list = CollectionUtils.newLinkedList();
        Iterator<T> iterator = FilterIterator.filter(iter, pred);

        do {
            if (!iterator.hasNext())
                break;

            if (flag)
                return list;

            list.add(iterator.next());

            if (flag)
                break;
        } while (true);

        return list;
    }

    /**
     * Filters a collection and returns only the items matching the given {@link com.elrorio.util.function.Predicate}.
     *
     * @param c     source collection
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return a list containing elements matching the given predicate
     */
    public static <T> List<T> filterToList(Collection<T> c, Predicate<? super T> pred) {
        return filterToList(c.iterator(), pred);
    }

    /**
     * Filters an array and returns only the items matching the given {@link com.elrorio.util.function.Predicate}.
     *
     * @param t     source array
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return a list containing elements matching the given predicate
     */
    public static <T> List<T> filterToList(T[] t, Predicate<? super T> pred) {
        return filterToList(ArrayIterator.of(t), pred);
    }

    /**
     * Counts all matching elements from the given iterator.
     *
     * @param iter  source iterator
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return the number of matching elements
     */
    public static <T> int count(Iterator<T> iter, Predicate<? super T> pred) {
        boolean flag = breakEarly;
        int i = 0;
        iter = FilterIterator.filter(iter, pred);

        do {
            if (!iter.hasNext())
                break;

            iter.next();
            i++;

            if (flag)
                break;
        } while (true);

        return i;
    }

    /**
     * Counts all matching elements from the given collection.
     *
     * @param c     source collection
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return the number of matching elements
     */
    public static <T> int count(Collection<T> c, Predicate<? super T> pred) {
        return count(c.iterator(), pred);
    }

    /**
     * Counts all matching elements from the given array.
     *
     * @param t     source array
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return the number of matching elements
     */
    public static <T> int count(T[] t, Predicate<? super T> pred) {
        return count(ArrayIterator.of(t), pred);
    }

    /**
     * Searches for a value matching the specified condition, and returns the value (or the element in the collection) and returns it
     * or the default value if not found.
     *
     * @param iter          source iterator
     * @param pred          predicate
     * @param defaultValue  default value
     * @param <T>           type of object being iterated
     * @return the first matching element or the default value
     */
    public static <T> T findFirst(Iterator<T> iter, Predicate<? super T> pred, T defaultValue) {
        iter = FilterIterator.filter(iter, pred);
        Object result = iter;
        if (!breakEarly) {
            result = iter.hasNext() ? iter.next() : defaultValue;
        }
        return (T) result;
    }

    /**
     * Searches for a value matching the specified condition, and returns the value (or the element in the collection) and returns it
     * or the default value if not found.
     *
     * @param c             source collection
     * @param pred          predicate
     * @param defaultValue  default value
     * @param <T>           type of object being iterated
     * @return the first matching element or the default value
     */
    public static <T> T findFirst(Collection<T> c, Predicate<? super T> pred, T defaultValue) {
        return findFirst(c.iterator(), pred, defaultValue);
    }

    /**
     * Searches for a value matching the specified condition, and returns the value (or the element in the collection) and returns it
     * or the default value if not found.
     *
     * @param t             source array
     * @param pred          predicate
     * @param defaultValue  default value
     * @param <T>           type of object being iterated
     * @return the first matching element or the default value
     */
    public static <T> T findFirst(T[] t, Predicate<? super T> pred, T defaultValue) {
        return findFirst(ArrayIterator.of(t), pred, defaultValue);
    }

    /**
     * Searches for a value matching the specified condition, and returns the value (or the element in the collection) and returns it
     * or null if not found.
     *
     * @param iter  source iterator
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return the first matching element or null
     */
    public static <T> T findFirstOrNull(Iterator<T> iter, Predicate<? super T> pred) {
        return findFirst(iter, pred, null);
    }

    /**
     * Searches for a value matching the specified condition, and returns the value (or the element in the collection) and returns it
     * or null if not found.
     *
     * @param c     source collection
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return the first matching element or null
     */
    public static <T> T findFirstOrNull(Collection<T> c, Predicate<? super T> pred) {
        return findFirstOrNull(c.iterator(), pred);
    }

    /**
     * Searches for a value matching the specified condition, and returns the value (or the element in the collection) and returns it
     * or null if not found.
     *
     * @param t     source array
     * @param pred  predicate
     * @param <T>   type of object being iterated
     * @return the first matching element or null
     */
    public static <T> T findFirstOrNull(T[] t, Predicate<? super T> pred) {
        return findFirstOrNull(ArrayIterator.of(t), pred);
    }

    /**
     * Fills a given sink with items from the collection and a stop condition. The op will run until the source iterator is exhausted
     * or until the stop condition instructs it to stop.
     *
     * @param iter  source iterator
     * @param sink  target sink
     * @param pred  stop predicate
     * @param <T>   type of object being iterated
     * @param <U>   type of sink
     * @return the filled sink
     */
    public static <T, U extends Sink<? super T>> U fillWhile(Iterator<T> iter, U sink, StopCondition pred) {
        boolean flag = breakEarly;

        do {
            if (!pred.canContinue())
                break;

            if (!iter.hasNext())
                break;

            sink.accept(iter.next());

            if (flag)
                break;
        } while (true);

        return sink;
    }

    /**
     * Fills a given sink with items from the collection and a stop condition. The op will run until the source iterator is exhausted
     * or until the stop condition instructs it to stop.
     *
     * @param c     source collection
     * @param sink  target sink
     * @param pred  stop predicate
     * @param <T>   type of object being iterated
     * @param <U>   type of sink
     * @return the filled sink
     */
    public static <T, U extends Sink<? super T>> U fillWhile(Collection<T> c, U sink, StopCondition pred) {
        return fillWhile(c.iterator(), sink, pred);
    }

    /**
     * Fills a given sink with items from the array and a stop condition. The op will run until the source iterator is exhausted
     * or until the stop condition instructs it to stop.
     *
     * @param t     source array
     * @param sink  target sink
     * @param pred  stop predicate
     * @param <T>   type of object being iterated
     * @param <U>   type of sink
     * @return the filled sink
     */
    public static <T, U extends Sink<? super T>> U fillWhile(T[] t, U sink, StopCondition pred) {
        return fillWhile(ArrayIterator.of(t), sink, pred);
    }

    /**
     * Fills a given sink with items from the collection.
     *
     * @param iter  source iterator
     * @param sink  target sink
     * @param <T>   type of object being iterated
     * @param <U>   type of sink
     * @return the filled sink
     */
    public static <T, U extends Sink<? super T>> U fill(Iterator<T> iter, U sink) {
        return fillWhile(iter, sink, StopCondition.DEFAULT);
    }

    /**
     * Fills a given sink with items from the specified collection.
     *
     * @param c     source collection
     * @param sink  target sink
     * @param <T>   type of object being iterated
     * @param <U>   type of sink
     * @return the filled sink
     */
    public static <T, U extends Sink<? super T>> U fill(Collection<T> c, U sink) {
        return fill(c.iterator(), sink);
    }

    /**
     * Fills a given sink with items from the specified array.
     *
     * @param t     source array
     * @param sink  target sink
     * @param <T>   type of object being iterated
     * @param <U>   type of sink
     * @return the filled sink
     */
    public static <T, U extends Sink<? super T>> U fill(T[] t, U sink) {
        return fill(ArrayIterator.of(t), sink);
    }

    /**
     * Converts the given iterator into a list.
     *
     * @param iter  source iterator
     * @param <T>   type of object being iterated
     * @param <U>   type of list object
     * @return a newly created list.
     */
    public static <T, U> List<U> toList(Iterator<T> iter) {
        return fill(MapIterator.map(iter, new IdentityMapper<T, U>()),
                    new ListCollector<U>());
    }

    /**
     * Converts the given collection into a list.
     *
     * @param c     source collection
     * @param <T>   type of object being iterated
     * @param <U>   type of list object
     * @return a newly created list.
     */
    public static <T, U> List<U> toList(Collection<T> c) {
        return toList(c.iterator());
    }

    /**
     * Converts the given array into a list.
     *
     * @param t     source array
     * @param <T>   type of object being iterated
     * @param <U>   type of list object
     * @return a newly created list.
     */
    public static <T, U> List<U> toList(T[] t) {
        return toList(ArrayIterator.of(t));
    }

    /**
     * Converts the given iterator into an array.
     *
     * @param iter      source iterator
     * @param type      array component type
     * @param mapper    mapper converting from type T to type R.
     * @param <T>       type of object being iterated
     * @param <R>       type of array element
     * @return a newly created array.
     */
    public static <T, R> R[] toArray(Iterator<T> iter, Class<R> type, Mapper<? super T, ? extends R> mapper) {
        List<R> list = toList(MapIterator.map(iter, mapper));
        return list.toArray((R[]) Array.newInstance(type, list.size()));
    }

    /**
     * Converts the given collection into an array.
     *
     * @param c         source collection
     * @param type      array component type
     * @param mapper    mapper converting from type T to type R.
     * @param <T>       type of object being iterated
     * @param <R>       type of array element
     * @return a newly created array.
     */
    public static <T, R> R[] toArray(Collection<T> c, Class<R> type, Mapper<? super T, ? extends R> mapper) {
        return toArray(c.iterator(), type, mapper);
    }

    /**
     * Converts the given collection into an array.
     *
     * @param c     source collection
     * @param type  array component type
     * @param <T>   type of object being iterated
     * @param <R>   type of array element
     * @return a newly created array.
     */
    public static <T, R> R[] toArray(Collection<T> c, Class<R> type) {
        return toArray(c, type, new IdentityMapper<T, R>());
    }

    /**
     * Converts the given iterator into an array.
     *
     * @param iter  source iterator
     * @param type  array component type
     * @param <T>   type of object being iterated
     * @param <R>   type of array element
     * @return a newly created array.
     */
    public static <T, R> R[] toArray(Iterator<T> iter, Class<R> type) {
        return toArray(iter, type, new IdentityMapper<T, R>());
    }

    /**
     * Converts the given array into an array of the given component type.
     *
     * @param t     source array
     * @param type  array component type
     * @param <T>   type of object being iterated
     * @param <R>   type of array element
     * @return a newly created array.
     */
    public static <T, R> R[] toArray(T[] t, Class<R> type) {
        return toArray(ArrayIterator.of(t), type);
    }

    /**
     * Filters the source elements against the given elements using the negated matcher predicate.
     *
     * @param iter      source iterator
     * @param matching  matching elements
     * @param pred      matcher predicate
     * @param <T>       type of iterator
     * @param <U>       secondary type
     * @return the filtered elements
     */
    public static <T, U> Collection<T> rejectMatching(
            Iterator<T> iter, Collection<U> matching, final BiPredicate<? super T, ? super U> pred) {
        return filterToList(iter, Predicate.not(new MatchingIterator<T, U>(matching, pred)));
    }

    /**
     * Filters the source elements against the given elements using the negated matcher predicate.
     *
     * @param c         source collection
     * @param matching  matching elements
     * @param pred      matcher predicate
     * @param <T>       type of iterator
     * @param <U>       secondary type
     * @return the filtered elements
     */
    public static <T, U> Collection<T> rejectMatching(
            Collection<T> c, Collection<U> matching, BiPredicate<? super T, ? super U> pred) {
        return rejectMatching(c.iterator(), matching, pred);
    }

    /**
     * Filters the source elements against the given elements using the matcher predicate.
     *
     * @param iter      source iterator
     * @param matching  matching elements
     * @param pred      matcher predicate
     * @param <T>       type of iterator
     * @param <U>       secondary type
     * @return the filtered elements
     */
    public static <T, U> Collection<T> selectMatching(
            Iterator<T> iter, Collection<U> matching, BiPredicate<? super T, ? super U> pred) {
        return filterToList(iter, new MatchingIterator<T, U>(matching, pred));
    }

    /**
     * Filters the source elements against the given elements using the matcher predicate.
     *
     * @param c         source collection
     * @param matching  matching elements
     * @param pred      matcher predicate
     * @param <T>       type of iterator
     * @param <U>       secondary type
     * @return the filtered elements
     */
    public static <T, U> Collection<T> selectMatching(
            Collection<T> c, Collection<U> matching, BiPredicate<? super T, ? super U> pred) {
        return selectMatching(c.iterator(), matching, pred);
    }

    /**
     * Returns the last element that can be accessed from this iterator, or null if no element
     * can be accessed.
     *
     * @param iter  source iterator
     * @param <T>   type of iterator
     * @return the last element or null
     */
    public static <T> T last(Iterator<T> iter) {
        boolean flag = breakEarly;
        T last = null;

        do {
            if (!iter.hasNext())
                break;

            T element = iter.next();
            if (flag)
                return element;

            last = element;

            if (flag)
                break;
        } while (true);

        return last;
    }

    /**
     * Returns the last element that can be accessed from this collection, or null if no element
     * can be accessed.
     *
     * @param collection    source collection
     * @param <T>           type of iterator
     * @return the last element or null
     */
    public static <T> T last(Collection<T> collection) {
        return last(collection.iterator());
    }

    /**
     * Returns a list containing copies of all the items from the source iterator.
     *
     * @param iter  source iterator
     * @param <T>   type of iterator
     * @return a list of copies
     */
    public static <T extends Copyable<T>> List<T> copyAll(Iterator<T> iter) {
        boolean flag = breakEarly;
        List<T> list = CollectionUtils.newLinkedList();

        do {
            if (!iter.hasNext())
                break;

            if (flag)
                return list;

            list.add(iter.next().copy());

            if (flag)
                break;
        } while (true);

        return list;
    }

    /**
     * Returns a list containing copies of all the items from the source collection.
     *
     * @param c     source collection
     * @param <T>   type of iterator
     * @return a list of copies
     */
    public static <T extends Copyable<T>> List<T> copyAll(Collection<T> c) {
        return copyAll(c.iterator());
    }

    /**
     * Returns a list containing copies of all the items from the source array.
     *
     * @param t     source array
     * @param <T>   type of iterator
     * @return a list of copies
     */
    public static <T extends Copyable<T>> List<T> copyAll(T[] t) {
        return copyAll(ArrayIterator.of(t));
    }

    private Iterables() {
    }
}
