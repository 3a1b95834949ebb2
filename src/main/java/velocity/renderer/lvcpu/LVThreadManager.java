package velocity.renderer.lvcpu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import sun.misc.Unsafe;

import velocity.config.GlobalAppConfig;

/**
 * Takes care of the internal threading needed by LVCPU.
 */
class LVThreadManager
{
    HashMap<Integer, ArrayList<LVDrawCall>> sortedDrawCalls;
    ArrayList<Thread> workers;
    ArrayList<LVWorkerThread> workerContexts;
    Unsafe unsafeSystem;
    
    public LVThreadManager()
    {
        sortedDrawCalls = new HashMap<>();
        workerContexts = new ArrayList<>();
        workers = createWorkers();
        // Null if the field is absent. Access failures throw instead.
        unsafeSystem = getUnsafeRef();
        startWorkers();
    }
    
    /**
     * Get the unsafe system reference from jdk.
     *
     * @return the unsafe system reference
     */
    private Unsafe getUnsafeRef()
    {
        try
        {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            return (Unsafe) theUnsafe.get(null);
        }
        catch (NoSuchFieldException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            throw new RuntimeException("Unable to access Unsafe!");
        }
    }
    
    /**
     * Create the worker threads.
     *
     * @return the worker threads.
     */
    private ArrayList<Thread> createWorkers()
    {
        ArrayList<Thread> th = new ArrayList<>();
        int cores = GlobalAppConfig.bcfg.REND_WORKER_COUNT;
        System.out.println("[LVCPU]: Found " + cores + " available CPUs for rendering.");
        
        // A worker count of zero would make tryPushJob spin forever, so it is rejected here.
        if (cores <= 0)
        {
            throw new IllegalArgumentException(
                    "Illegal core config specified in AppConfig (" + cores + ")");
        }
        
        for (int i = 0; i < cores; i++)
        {
            LVWorkerThread c = new LVWorkerThread();
            Thread t = new Thread(c, "LVCPU-Worker-" + i);
            th.add(t);
            workerContexts.add(c);
        }
        
        return th;
    }
    
    /**
     * Starts the worker threads.
     */
    private void startWorkers()
    {
        for (Thread t : workers)
        {
            t.start();
        }
    }
    
    /**
     * Renders the specified framebuffer's drawCall queue onto the framebuffer.
     *
     * @param lvFrameBuffer framebuffer to render
     */
    public void renderFrameBuffer(LVFrameBuffer lvFrameBuffer)
    {
        LVDrawQueue drawQueue = lvFrameBuffer.getDrawQueue();
        
        setTargets(lvFrameBuffer);
        
        // Every call in a layer is dispatched, then the loop waits for all workers to finish
        // before starting the next layer. Layers are drawn one after another, but calls within a
        // layer have no fixed order.
        for (ArrayList<LVDrawCall> dcList : drawQueue.getDrawCalls().values())
        {
            for (LVDrawCall dc : dcList)
            {
                tryPushJob(dc);
            }
            
            waitForThreadSync();
        }
        
        // Targets are cleared only after the final sync, so no worker still holds a job for this
        // buffer.
        clearTargets();
        drawQueue.clear();
    }
    
    /**
     * Sets the target frame buffer for the threads.
     *
     * @param lvFrameBuffer the framebuffer the workers draw onto
     */
    private void setTargets(LVFrameBuffer lvFrameBuffer)
    {
        for (LVWorkerThread t : workerContexts)
        {
            t.setTarget(lvFrameBuffer);
        }
    }
    
    /**
     * Tries to push a job to a worker thread.<br>
     * This function will block until the job was successfully accepted by a worker thread.
     *
     * @param dc the draw call to be executed
     */
    private void tryPushJob(LVDrawCall dc)
    {
        int tid = -1;
        do
        {
            // Busy-waits without sleeping until some worker reports ready.
            tid = getAvailableThread();
        }
        while (tid == -1);
        
        LVWorkerThread wc = workerContexts.get(tid);
        Thread wt = workers.get(tid);
        // The job is set before the interrupt, so the worker sees it as soon as its sleep breaks.
        wc.sendJob(dc);
        wt.interrupt();
    }
    
    /**
     * Clears the thread targets.
     */
    private void clearTargets()
    {
        for (LVWorkerThread t : workerContexts)
        {
            t.clearTarget();
        }
    }
    
    /**
     * Returns an available thread's ID, or -1 if all are busy.<br>
     * Will throw an exception if a worker thread crashed, as a crashed worker never becomes ready.
     *
     * @return available thread's ID
     */
    private int getAvailableThread()
    {
        int i = 0;
        for (LVWorkerThread t : workerContexts)
        {
            if (t.ready())
            {
                return i;
            }
            
            if (t.isCrashed())
            {
                throw new RuntimeException("LVCPU render thread crashed!");
            }
            
            i++;
        }
        
        return -1;
    }
    
    /**
     * Halts the main thread until all worker threads are said to be ready.<br>
     * Will throw an exception if any of these worker threads crashed.
     */
    private void waitForThreadSync()
    {
        boolean block;
        do
        {
            // Spins until every worker is idle. A crashed worker throws here instead of blocking
            // forever, because the crash is checked on every pass.
            block = false;
            for (LVWorkerThread t : workerContexts)
            {
                if (!t.ready())
                {
                    block = true;
                }
                
                if (t.isCrashed())
                {
                    throw new RuntimeException("LVCPU render thread crashed!");
                }
            }
        }
        while (block);
    }
}
