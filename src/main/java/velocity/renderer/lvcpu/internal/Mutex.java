package velocity.renderer.lvcpu.internal;

/**
 * Legacy mutex class.
 */
public class Mutex {
	// Avail flag.
	volatile boolean avail = true;
	
	// Holding thread.
	volatile Thread ht = null;
	
	public Mutex() {}
	
	/**
	 * Acquires a mutex.
	 */
	public void acquire() {
		// Maintain reference to threads.
		Thread hurdler = Thread.currentThread();
		while(!this.tryAcquire(hurdler));
	}
	
	/**
	 * Synchronized, so the check and the claim of the lock happen together; the caller spins
	 * between attempts without holding the monitor.
	 */
	private synchronized boolean tryAcquire(Thread t) {
		// Verify resource availability.
		if(avail && ht == null) {
			this.avail = false;
			this.ht = t;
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
		Thread t1 = Thread.currentThread();
		// Only the owning thread can release the mutex, and a release when it is not held returns
		// false.
		if(avail || ht != t1) return false;
		this.avail = true;
		this.ht = null;
		return true;
	}
}
