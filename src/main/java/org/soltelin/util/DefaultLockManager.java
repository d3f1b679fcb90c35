/*
 * Hands out one ReentrantLock per key, created on demand and dropped once nobody holds or waits
 * for it. Every acquire first calls retainLock to count the caller against the key's entry under
 * the map monitor. Unlock, or a failed attempt, calls releaseLock to uncount it, and the entry
 * leaves the map when its count reaches zero.
 */
package org.soltelin.util;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 默认状态下 holding() + reuses() = 0<br>
 *
 */
public class DefaultLockManager<K> implements LockManager<K> {
	private java.util.LinkedList<Ref> reuseList = new java.util.LinkedList<Ref>();
	private HashMap<K, Ref> map;

	/**
	 * 创建LockManager。
	 * @param capacity 参考 HashMap
	 */
	public DefaultLockManager(int capacity) {
		map = new HashMap<K, Ref>(capacity);
	}

	/**
	 * 创建LockManager。
	 * @see HashMap#HashMap()
	 */
	public DefaultLockManager() {
		this(16);
	}

	private static class Ref {
		ReentrantLock lock = new ReentrantLock();
		/**
		 * Counts lock holds plus threads waiting or trying for this key; e.g. thread A holds and B
		 * waits gives 2, A's unlock leaves 1, so B still finds the same lock.
		 */
		int refCount = 0;
	}

	private ReentrantLock retainLock(K key) {
		synchronized (map) {
			Ref ref = map.get(key);
			if (ref == null) {
				// A Ref from reuseList is taken before a new one is made.
				ref = reuseList.poll();
				if(ref == null){
					ref = new Ref();
				}
				map.put(key, ref);
			}
			ref.refCount++;
			return ref.lock;
		}
	}

	private ReentrantLock releaseLock(K key) {
		synchronized (map) {
			Ref ref = map.get(key);
			if (ref == null)
				return null;
			if(--ref.refCount == 0){
				map.remove(key);
			}
			return ref.lock;
		}
	}

	/**
	 * 获得lock锁。
	 */
	@Override
	public void lock(K key) {
		ReentrantLock lock = retainLock(key);
		lock.lock();
	}

	/**
	 * lockInterruptibly.
	 */
	@Override
	public void lockInterruptibly(K key) throws InterruptedException {
		ReentrantLock lock = retainLock(key);
		try {
			lock.lockInterruptibly();
		} catch (InterruptedException e) {
			// The count taken by retainLock is given back so an interrupted waiter does not keep
			// the entry alive.
			releaseLock(key);
			throw e;
		}
	}

	/**
	 * tryLock.
	 */
	@Override
	public boolean tryLock(K key, long time, TimeUnit unit)
			throws InterruptedException {
		ReentrantLock lock = retainLock(key);
		boolean locked = false;
		try {
			locked = lock.tryLock(time, unit);
		} finally {
			// A failed or interrupted attempt gives back what retainLock took.
			if (!locked)
				releaseLock(key);
		}
		return locked;
	}

	/**
	 * tryLock.
	 */
	@Override
	public boolean tryLock(K key) {
		ReentrantLock lock = retainLock(key);
		boolean locked = lock.tryLock();
		if (!locked)
			releaseLock(key);
		return locked;
	}

	@Override
	public void unlock(K key) {
		ReentrantLock lock = releaseLock(key);
		// No entry means no one holds or waits on the key, and this throws the same exception
		// ReentrantLock uses for unlocking a lock that is not held.
		if (lock == null)
			throw new IllegalMonitorStateException();
		lock.unlock();
	}

	@Override
	public String toString() {
		return "DefaultLockManager, holding=" + holding() + ", reuses="
		+ reuses();
	}

	/**
	 * 当前正在保持的锁
	 */
	public int holding(){
		return map.size();
	}

	/**
	 * 当前正在被重用的锁
	 */
	public int reuses(){
		return reuseList.size();
	}
}
