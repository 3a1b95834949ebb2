package velocity.renderer.lvcpu.internal;

/**
 * Legacy mutex class.
 */
public class Mutex {
	// Avail flag.
	volatile boolean avail = true;
	
	// Holding thread.
	volatile Thread holder = null;
	
	public Mutex() {}
	
	/**
	 * Acquires a mutex.
	 */
	public void acquire() {
		// Maintain reference to threads.
		Thread caller = Thread.currentThread();
		while(!this.tryAcquire(caller));
	}
	
	/**
	 * Synchronized, so the check and the claim of the lock happen together; the caller spins
	 * between attempts without holding the monitor.
	 */
	private synchronized boolean tryAcquire(Thread t) {
		// Verify resource availability.
		if(avail && holder == null) {
			this.avail = false;
			this.holder = t;
			return true;
		}
		// Brief spin before the next attempt.
		for(int i = 0; i < 500; i++);
		return false;
	}
	
	/**
	 * Releases a held mutex.
	 */
	public synchronized boolean release() {
		// Only the owning thread can release the mutex, and a release when it is not held returns
		// false.
		if(avail || holder != Thread.currentThread()) return false;
		this.avail = true;
		this.holder = null;
		return true;
	}
}
