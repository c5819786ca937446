/*
 * Static helpers that create, fill and copy standard java.util lists, sets and maps. The varargs
 * builders fill a LinkedList, LinkedHashSet or LinkedHashMap, so the result keeps argument order.
 * The copy methods turn a null source into a new empty collection instead of throwing. The map
 * builders pair keys with values by position.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {

	/**
	 * Returns the varargs array itself rather than a copy, so writes through the result land in
	 * the array the caller passed.
	 */
	public static <T> T[] arrayOf(T... a) {
		return a;
	}
	
	public static <T> List<T> newArrayList() {
		return new ArrayList<T>();
	}

	public static <T> List<T> newLinkedList() {
		return new LinkedList<T>();
	}

	/**
	 * The U extends T bound lets, for example, listOf of Integer arguments be typed as a List of
	 * Number.
	 */
	public static <T, U extends T> List<T> listOf(U... a) {
		List<T> list = newLinkedList();
		for (int i = 0; i < a.length; i++)
			list.add(a[i]);
		return list;
	}

	public static <T> Set<T> newHashSet() {
		return new HashSet<T>();
	}

	public static <T> Set<T> newLinkedHashSet() {
		return new LinkedHashSet<T>();
	}

	/**
	 * A duplicate keeps its first position, so setOf("a", "b", "a") gives [a, b].
	 */
	public static <T, U extends T> Set<T> setOf(U... a) {
		Set<T> set = newLinkedHashSet();
		for (int i = 0; i < a.length; i++)
			set.add(a[i]);
		return set;
	}

	public static <K, V> Map<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> Map<K, V> newLinkedHashMap() {
		return new LinkedHashMap<K, V>();
	}

	public static <T> List<T> copyArrayList(List<T> source) {
		return source != null ? new ArrayList<T>(source) : newArrayList();
	}

	public static <T, U extends T> List<T> copyLinkedList(List<U> source) {
		return source != null ? new LinkedList<T>(source) : newLinkedList();
	}

	public static <T> Set<T> copyHashSet(Set<T> source) {
		return source != null ? new HashSet<T>(source) : newHashSet();
	}

	public static <T> Set<T> copyLinkedHashSet(Set<T> source) {
		return source != null ? new LinkedHashSet<T>(source) : newLinkedHashSet();
	}

	public static <K, V> Map<K, V> copyHashMap(Map<K, V> source) {
		return source != null ? new HashMap<K, V>(source) : newHashMap();
	}

	public static <K, V> Map<K, V> copyLinkedHashMap(Map<K, V> source) {
		return source != null ? new LinkedHashMap<K, V>(source) : newLinkedHashMap();
	}

	/**
	 * The loop runs keys.length times, so a shorter values array throws
	 * ArrayIndexOutOfBoundsException and extra values are ignored. A repeated key keeps its first
	 * position but takes the last value.
	 */
	public static <K, V> Map<K, V> mapOfArrays(K[] keys, V[] values) {
		Map<K, V> map = newLinkedHashMap();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}

	/**
	 * Stops at the shorter collection, so three keys and two values give a two-entry map.
	 */
	public static <K, V> Map<K, V> zipToMap(Collection<K> keys, Collection<V> values) {
		Map<K, V> map = newLinkedHashMap();
		Iterator<K> iterK = keys.iterator();
		Iterator<V> iterV = values.iterator();
		while (iterK.hasNext() && iterV.hasNext())
			map.put(iterK.next(), iterV.next());
		return map;
	}

	public static <K, V> Map<K, V> mapOfEntries(Pair<K, V>... entries) {
		Map<K, V> map = newLinkedHashMap();
		for (int i = 0; i < entries.length; i++) {
			map.put(entries[i].getFirst(), entries[i].getSecond());
		}
		return map;
	}

	/**
	 * Builds a new LinkedList and leaves the inputs unchanged. A null element among the varargs
	 * makes addAll throw NullPointerException.
	 */
	public static <T> Collection<T> concatenate(Collection<? extends T>... collections) {
		Collection<T> concatenated = newLinkedList();
		for (Collection<? extends T> collection : collections)
			concatenated.addAll(collection);
		return concatenated;
 	}

	/**
	 * Adds to the given collection in place and returns that same instance, so calls can be
	 * chained.
	 */
	public static <T> Collection<T> addAllTo(Collection<T> collection, T... array) {
		for (int i = 0; i < array.length; i++)
			collection.add(array[i]);
		return collection;
	}

}
