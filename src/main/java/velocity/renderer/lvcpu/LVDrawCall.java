package velocity.renderer.lvcpu;

/**
 * A queued draw command: which draw call to run, and the arguments that the worker hands to it.
 */
class LVDrawCall
{
    final LVCallType type;
    /**
     * The array is kept as given, so later changes to it by the caller show in getParameters().
     */
    private final Object[] parameters;
    
    public LVDrawCall(LVCallType type, Object[] parameters)
    {
        this.type = type;
        this.parameters = parameters;
    }
    
    public Object[] getParameters()
    {
        return parameters;
    }
}
