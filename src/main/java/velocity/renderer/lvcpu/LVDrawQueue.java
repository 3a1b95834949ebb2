package velocity.renderer.lvcpu;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A draw queue that contains all of the pending commands to be executed.
 */
public class LVDrawQueue
{
    /**
     * Keyed by draw layer; the sorted map gives the layers in ascending order, so they are drawn
     * in numeric order.
     */
    TreeMap<Integer, ArrayList<LVDrawCall>> drawCalls;
    
    public LVDrawQueue()
    {
        drawCalls = new TreeMap<>();
    }
    
    public void pushCall(int layer, LVDrawCall lvDrawCall)
    {
        // Lists are created lazily, so a layer only appears once something has been pushed to it.
        ArrayList<LVDrawCall> layerList = drawCalls.get(layer);
        
        if (layerList == null)
        {
            layerList = new ArrayList<>();
            drawCalls.put(layer, layerList);
        }
        
        layerList.add(lvDrawCall);
    }
    
    public TreeMap<Integer, ArrayList<LVDrawCall>> getDrawCalls()
    {
        return drawCalls;
    }
    
    public void clear()
    {
        drawCalls.clear();
    }
    
    @Override
    public String toString()
    {
        return "" + drawCalls;
    }
}
