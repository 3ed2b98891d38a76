/*
 * Caches up to a set number of entries, keeping keys and values in two parallel vectors at
 * matching indexes. get and put move each touched pair to the back, so the front holds the least
 * recently used entries. When a new key arrives at full size, put evicts the first removable
 * entry. checkCapacity trims an oversized cache back to capacity. Values implementing
 * CacheContained are evicted only if canRemove() allows it, and are cleaned up when removed, so
 * the cache can grow past its capacity.
 */
package org.velreto.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * cache implementation with maximum # of elements.
 * nb.: no locking for thread-safeness yet
 */

public class CapacityCache implements java.io.Serializable {

	CacheVector velements;
	CacheVector vkeys;
	int capacity = 0;
	private static final int CACHE_MAX = 10;

	public CapacityCache() {
		this(CACHE_MAX);
	}

	public CapacityCache(int capacity) {
		velements = new CacheVector(capacity);
		vkeys = new CacheVector(capacity);
		this.capacity = capacity;
	}

	public Object get(Object key) throws Exception {
		int i = vkeys.indexOf(key);
		int oi = i;
		if (vkeys.size() > 0) {
			// checkCapacity may remove entries before i, so it returns the shifted index of the
			// same key.
			i = checkCapacity(i);
		}
		if (i != oi) {
			System.err.println("CapacityCache: get for " + key + " at " + i
					+ " was " + oi);
		}
		if (i != -1) {
			Object o = velements.elementAt(i);
			vkeys.toBack(i);
			velements.toBack(i);
			return o;
		}
		return null;
	}

	public void put(Object key, Object value) throws Exception {
		if (value == null) {
			System.err.println("CapacityCache: put for " + key + " value "
					+ value);
		}
		int index = vkeys.indexOf(key);
		int oindex = index;
		if (vkeys.size() > 0) {
			index = checkCapacity(index);
		}
		if (index != oindex) {
			System.err.println("CapacityCache: check capacity at " + index
					+ " was " + oindex);
		}
		if (index == -1) {
			if (velements.size() >= capacity) {
				// remove the first entry that can be removed. If none,
				// over extend the cache.
				for (int i = 0; i < velements.size(); i++) {
					Object o = velements.elementAt(i);
					if (o instanceof CacheContained) {
						if (((CacheContained) o).canRemove()) {
							((CacheContained) o).cleanup();
						} else
							continue;
					}
					vkeys.removeElementAt(i);
					velements.removeElementAt(i);
					break;
				}
			}
			vkeys.addElement(key);
			if (value == null)
				System.err.println("CapacityCache: adding null for " + key);
			velements.addElement(value);
		} else {
			velements.setElementAt(value, index);
			vkeys.toBack(index);
			velements.toBack(index);
		}
	}

	public int size() {
		return vkeys.size();
	}

	public Enumeration keys() {
		return vkeys.elements();
	}

	public Enumeration elements() {
		return velements.elements();
	}

	public void remove(Object key) {
		int index = vkeys.indexOf(key);
		if (index == -1)
			return;
		vkeys.removeElementAt(index);
		velements.removeElementAt(index);
	}

	/**
	 * The entry at untouchable is kept, and each removal ahead of it decrements adjusted. With
	 * capacity 2, size 4 and untouchable 2: removing index 0 gives adjusted 1 and size 3, then
	 * removing index 0 again gives adjusted 0 and size 2, so 0 is returned.
	 */
	int checkCapacity(int untouchable) throws Exception {
		// ensure we don't throw away an entry we expect to touch next
		// call to get or put
		int adjusted = untouchable;
		if (velements.size() <= capacity)
			return adjusted;
		int index = 0;
		for (;;) {
			if (index == adjusted)
			index++;
			// The scan stops before the last element, so the most recently used entry is never
			// evicted here.
			if (index >= (velements.size() -1))
				break;
			Object o = velements.elementAt(index);
			if (o instanceof CacheContained) {
				if (!((CacheContained) o).canRemove()) {
					index++;
					continue;
				}
				vkeys.removeElementAt(index);
				velements.removeElementAt(index);
				if (index < adjusted)
					adjusted--;
				((CacheContained) o).cleanup();
				if (velements.size() <= capacity)
					break;
				continue;
			}
			vkeys.removeElementAt(index);
			velements.removeElementAt(index);
			if (index < adjusted)
				adjusted--;
			if (velements.size() <= capacity)
				break;
		}
		return adjusted;

	}

	/**
	 * Subclassing Vector gives direct access to its protected backing array, elementData.
	 */
	public class CacheVector extends Vector implements Serializable {
		public CacheVector(int initialCapacity) {
			super(initialCapacity);
		}

		public void toBack(int index) {

			if (index == (elementData.length-1))
					return;
			Object o = elementData[index];
			Object[] tmp = elementData;
			// Shifts the rest of the backing array one slot left, then puts the element at size-1.
			// For example, [a,b,c] with toBack(0) becomes [b,c,a].
			System.arraycopy(tmp, index + 1, elementData, index,
					elementData.length - (index + 1));

			elementData[Math.min(elementData.length - 1, super.size() - 1)] = o;

		}
	}
}
