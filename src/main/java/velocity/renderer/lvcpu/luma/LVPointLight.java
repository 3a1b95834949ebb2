/*
 * Models a circular light: illumination fades smoothly from full at the rect position to zero at
 * distance r. The lightTexel methods scale each RGB channel of a texel by that illumination times
 * this light's color, capped at 255, and leave alpha unchanged.
 */
package velocity.renderer.lvcpu.luma;

import java.awt.Color;

import velocity.Rect;
import velocity.renderer.lvcpu.internal.LVLightingEngine;
import velocity.util.Point;

public class LVPointLight extends LVLightSource{
	float r;
	Rect rect;
	
	public LVPointLight(LVLightingEngine le, Point coord, float radius, float intensity, Color c){
		super(le, intensity, c);
		// The bounding square is culled against; setRadius resizes it with r.
		rect = new Rect(coord, (int) (radius*2), (int) (radius*2));
		r = radius;
	}
	
	@Override
	public boolean canCull(Rect r) {
		return !rect.overlaps(r);
	}
	
	@Override
	public boolean willAlter() {
		return true;
	}
	
	/**
	 * 
	 * @param c - new center coordinate of the light
	 */
	public void setPos(Point c){
		rect.setPos(c);
	}
	
	/**
	 * 
	 * @param r - new radius of the point light
	 */
	public void setRadius(float r){
		this.r = r;
		rect = new Rect(rect.getPos(), (int) (r*2), (int) (r*2));
	}

	@Override
	public float getTexelIllum(Point coord) {
		// Subtracting from 1 makes the light full at zero distance and zero at or beyond r.
		return (1-illumFunction(getDistanceSq(coord)))*intensity;
	}

	@Override
	public int lightTexel(int texel, float illum) {
		// Example: a red channel of 200 with illum 0.5 and full red gives 100, while the mask
		// carries alpha through unchanged.
		return (texel&(0xffffffff<<24)) 
				| Math.min((int)(((texel>>>16)&0xff)*(illum*red)), 0xff)<<16 
				| Math.min((int)(((texel>>>8)&0xff)*(illum*green)), 0xff)<<8
				|Math.min((int)(((texel)&0xff)*(illum*blue)), 0xff);
	}
	
	@Override
	public void lightTexel(float illum, byte[] texel) {
		// Index 0 is alpha and is left alone, and masking with 0xff reads the signed bytes as 0 to
		// 255.
		texel[1] = (byte)Math.min((texel[1]&0xff)*(illum*red), 0xff);
		texel[2] = (byte)Math.min((texel[2]&0xff)*(illum*green), 0xff);
		texel[3] = (byte)Math.min((texel[3]&0xff)*(illum*blue), 0xff);
	}
	
	private int getDistanceSq(Point coord){
		coord = coord.sub(rect.getPos());
		return coord.x*coord.x+coord.y*coord.y;
	}
	
	private float illumFunction(float distSq){
		// Applies smoothstep to squared distance over r squared: at distSq = r²/4, factor 0.25
		// gives 0.15625, so illumination is 0.84375 times intensity.
		float factor = Math.max(0, Math.min(1, distSq/(r*r)));
		return factor*factor*(3-2*factor);
	}
	
}
