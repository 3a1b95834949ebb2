package velocity.renderer.lvcpu.luma;

import java.awt.Color;

import velocity.Rect;
import velocity.renderer.InternalLightSource;
import velocity.renderer.lvcpu.internal.LVLightingEngine;
import velocity.util.Point;

/**
 * A LightSource that registers itself with an LVLightingEngine and applies its own
 * colored illumination to texels.
 */
public abstract class LVLightSource extends InternalLightSource{
	protected LVLightingEngine le;
	protected float red, green, blue;

	protected LVLightSource(LVLightingEngine le, float intensity, Color color){
		this.le = le;
		this.intensity = intensity;
		this.setColor(color);
		// Registration runs last, so the engine receives a source whose fields le, intensity and
		// color channels are already set.
		lightid = le.registerLightSource(this);
	}
	
	/**
	 * gets the illumination factor of a texel at the specified point on the screen
	 * @param coord - texel to check position of, in screen space
	 * @return the illumination factor (the illumination THAT THE LIGHT SOURCE PROVIDES), 
	 * in approximately the range [0, 1]. Should be multiplied into the ambient light
	 * to create the final illumination intensity
	 */
	public abstract float getTexelIllum(Point coord);
	
	/**
	 * applies light of this source to the specified texel, operating on integer bytecode
	 * @param texel - original 0xAARRGGBB color of the texel
	 * @param illum - illumination factor of the texel, incorporating ambient light
	 * and contributions of this LightSource
	 * @return the input texel adjusted with light emitted by this LightSource
	 */
	public abstract int lightTexel(int texel, float illum);
	
	/**
	 * applies light of this source to the specified texel, in byte mode
	 * @param illum - illumination factor of the texel, incorporating ambient light
	 * and contributions of this LightSource
	 * @param texel - 4-byte array representing deconstructed integer (argb from texel)
	 */
	public abstract void lightTexel(float illum, byte[] texel);
	
	/**
	 * checks whether the light source can be culled from the lighting calculation
	 * for the given rect
	 * @param rect - the rect to check for overlap
	 * @return whether the given rect IS disjoint from the light source's bounds
	 */
	public abstract boolean canCull(Rect rect);
	
	/**
	 * @return whether this light will alter the colors of the texture it is applied to
	 */
	public abstract boolean willAlter();
	
	/**
	 * Sets the color of this light for computations
	 * @param color
	 */
	public void setColor(Color color){
		// Like setIntensity, this drops the engine cache, so cached results take the new color.
		le.invalidateCache();
		this.c = color;
		// Channels are normalised to [0, 1]; for example a red of 128 gives about 0.502, so a
		// white light multiplies texels by 1.
		red = c.getRed()/(float)0xff;
		green = c.getGreen()/(float)0xff;
		blue = c.getBlue()/(float)0xff;
	}
	
	/**
	 * Sets the intensity of this light source
	 * @param intensity
	 */
	public void setIntensity(float intensity){
		// The cache is dropped before the new intensity is stored, so lighting computed with the
		// old value is not reused.
		le.invalidateCache();
		this.intensity = intensity;
	}
}
