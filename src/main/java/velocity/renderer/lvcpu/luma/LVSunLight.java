/*
 * Lights every texel the same way: illumination equals intensity whatever the position, and the
 * light is never culled. Texels are scaled channel by channel with a 255 cap, as for the point
 * light.
 */
package velocity.renderer.lvcpu.luma;

import java.awt.Color;

import velocity.Rect;
import velocity.renderer.lvcpu.internal.LVLightingEngine;
import velocity.util.Point;

public class LVSunLight extends LVLightSource{

	public LVSunLight(LVLightingEngine le, float intensity, Color c) {
		super(le, intensity, c);
	}

	@Override
	public boolean canCull(Rect rect) {
		// Never culled, since it reaches every rect.
		return false;
	}
	
	@Override
	public boolean willAlter() {
		// Only white light at intensity exactly 1 leaves texels unchanged, since each channel is
		// then multiplied by 1.
		return intensity != 1 || !c.equals(Color.white);
	}
	
	/*
	 * The sun has a universal position anyway
	 */
	@Deprecated
	public void setPos(Point p){}

	@Override
	public float getTexelIllum(Point coord) {
		return intensity;
	}

	@Override
	public int lightTexel(int texel, float illum) {
		return (texel&(0xffffffff<<24)) 
				| Math.min((int)(((texel>>>16)&0xff)*(illum*red)), 0xff)<<16 
				| Math.min((int)(((texel>>>8)&0xff)*(illum*green)), 0xff)<<8
				|Math.min((int)(((texel)&0xff)*(illum*blue)), 0xff);
	}

	@Override
	public void lightTexel(float illum, byte[] texel) {
		texel[1] = (byte)Math.min((texel[1]&0xff)*(illum*red), 0xff);
		texel[2] = (byte)Math.min((texel[2]&0xff)*(illum*green), 0xff);
		texel[3] = (byte)Math.min((texel[3]&0xff)*(illum*blue), 0xff);
	}
	
	/**
	 * Not supported: a sun light has no radius.
	 * @throws UnsupportedOperationException always
	 */
	public void setRadius(float r){
		throw new UnsupportedOperationException("Cannot set radius on a SunLight");
	}

}
