/*
 * Runs draw calls that LVThreadManager hands over one at a time. The manager stores a call with
 * sendJob and interrupts the thread to cut its 1 ms sleep short; the loop then executes the call
 * on the current target buffer and clears it. ready() is true only while no call is held, so the
 * manager sees a worker as free only after its draw has finished. A RuntimeException ends the loop
 * and sets crashed, which the manager checks while waiting for workers. The target buffer is set
 * before each frame's calls are sent and cleared afterwards.
 */
package velocity.renderer.lvcpu;

import java.awt.Color;
import java.awt.Font;

import velocity.Rect;
import velocity.util.Point;

/**
 * A worker thread for LVCPU.<br>
 * These worker threads take care of running draw commands onto the framebuffer.
 */
class LVWorkerThread implements Runnable
{
    /**
     * Written by the manager and cleared by this thread only after the call returns; volatile
     * makes each side see the other's write.
     */
    private volatile LVDrawCall currentCall = null;
    private volatile LVFrameBuffer fb = null;
    /**
     * Once set, it stays set, and the manager throws on its next check.
     */
    private volatile boolean crashed = false;
    
    public LVWorkerThread()
    {
    }
    
    
    @Override
    public void run()
    {
        System.out.println("[Worker]: Thread name " + Thread.currentThread().getName());
        try
        {
            // run0 never returns normally, so the thread ends only through an exception.
            run0();
        }
        catch (RuntimeException e)
        {
            System.out.print("Exception in thread " + Thread.currentThread().getName() + " ");
            e.printStackTrace();
            crashed = true;
        }
    }
    
    private void run0()
    {
        while (true)
        {
            try
            {
                // An interrupt from the manager wakes the sleep early, so the exception is
                // expected and ignored.
                Thread.sleep(1);
            }
            catch (InterruptedException ignored)
            {
            }
            
            if (currentCall != null)
            {
                executeCall(currentCall);
                // Clearing the call after the draw, not before it, keeps ready() false until the
                // painting is complete.
                currentCall = null;
            }
        }
    }
    
    private void executeCall(LVDrawCall dc)
    {
        LVCallType type = dc.type;
        Object[] p = dc.getParameters();
        
        // Each case casts the parameters in the order its queueing method in LVFrameBuffer stored
        // them; a mismatch raises ClassCastException and marks this worker crashed.
        switch (type)
        {
            case DRAW_BLIT:
            {
                fb.blit0((LVRendererImage) p[0], (Point) p[1], (Float) p[2]);
                break;
            }
            
            case DRAW_SHADE:
            {
                fb.drawShaded0((LVRendererImage) p[0], (Point) p[1], (Point) p[2]);
                break;
            }
            
            case DRAW_LINE:
            {
                fb.drawLine0((Point) p[0], (Point) p[1], (Integer) p[2], (Color) p[3]);
                break;
            }
            
            case DRAW_LINES:
            {
                fb.drawLines0((Point[]) p[0], (Integer) p[1], (Color) p[2], (Boolean) p[3]);
                break;
            }
            
            case DRAW_RECT:
            {
                fb.drawRect0((Rect) p[0], (Integer) p[1], (Color) p[2], (Boolean) p[3]);
                break;
            }
            
            case DRAW_TRI:
            {
                fb.drawTriangle0((Point) p[0], (Point) p[1], (Point) p[2], (Integer) p[3],
                        (Color) p[4]);
                break;
            }
            
            case DRAW_CIRCLE:
            {
                fb.drawCircle0((Point) p[0], (Integer) p[1], (Integer) p[2], (Color) p[3],
                        (Boolean) p[4]);
                break;
            }
            
            case DRAW_TEXT:
            {
                fb.drawText0((Point) p[0], (String) p[1], (Font) p[2], (Color) p[3]);
                break;
            }
        }
    }
    
    /**
     * Called by the manager before any call for this frame is sent, so executeCall draws into this
     * buffer.
     */
    public void setTarget(LVFrameBuffer lvFrameBuffer)
    {
        this.fb = lvFrameBuffer;
    }
    
    public void clearTarget()
    {
        fb = null;
    }
    
    public void sendJob(LVDrawCall dc)
    {
        currentCall = dc;
    }
    
    public boolean ready()
    {
        return currentCall == null;
    }
    
    public boolean isCrashed()
    {
        return crashed;
    }
}
