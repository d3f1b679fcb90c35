package org.soltelin.util;

/**
 * A Cacheable object can get its size in memory.
 */
public interface Cacheable {
	/**
	 * Bytes this object holds in memory; CacheSizes uses it ahead of its own rules.
	 */
	public int getCachedSize();
}
