/*
 * Declares per-key locking, each key acting as its own lock with blocking, interruptible, timed
 * and non-blocking acquire.
 */
package org.soltelin.util;

import java.util.concurrent.TimeUnit;

/**
 * 锁管理器
 */
public interface LockManager<K> {
	public void lock(K key);
	public void lockInterruptibly(K key) throws InterruptedException;
	public boolean tryLock(K key, long time, TimeUnit unit) throws InterruptedException;
	public boolean tryLock(K key);
	public void unlock(K key);
}
