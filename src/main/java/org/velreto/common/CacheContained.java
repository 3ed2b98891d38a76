package org.velreto.common;

public interface CacheContained {
	/**
	 * clean up any resources used by this object. 
	 * @throws Exception
	 */
	public void cleanup() throws Exception;
	
	/**
	 * return whether this object can be removed from the cache. 
	 * @return true if it can be removed.
	 */
	public boolean canRemove();
}
