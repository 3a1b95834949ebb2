/*
 * Publishes the LV:CPU backend class as a public constant pipeline class.
 */
import velocity.renderer.lvcpu.LumaViperRP_CPU_Backend;

public class RPInfo
{
    public static final Class<LumaViperRP_CPU_Backend> PIPELINE_CLASS = LumaViperRP_CPU_Backend.class;

}
