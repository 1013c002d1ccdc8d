/*
 * Wraps a ReentrantReadWriteLock so that many readers, or one writer, can hold it at a time. Each
 * lock call must be paired with the matching unlock in the same thread, or ReentrantReadWriteLock
 * throws IllegalMonitorStateException.
 */
package SylaVik;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteGuard
{



	private Lock readLock = null;
	private Lock writeLock = null;



	public ReadWriteGuard()
	{

		// Both locks come from one ReadWriteLock, so readers and writers exclude each other.
		ReadWriteLock lock = new ReentrantReadWriteLock();

		readLock = lock.readLock();
		writeLock = lock.writeLock();
	}



	public void lockRead()
	{

		readLock.lock();
	}



	public void unlockRead()
	{

		readLock.unlock();
	}



	public void lockWrite()
	{

		writeLock.lock();
	}



	public void unlockWrite()
	{

		writeLock.unlock();
	}



}
