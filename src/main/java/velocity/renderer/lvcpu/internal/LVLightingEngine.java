package velocity.renderer.lvcpu.internal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import velocity.Rect;
import velocity.Scene;
import velocity.renderer.InternalLightSource;
import velocity.renderer.LightingEngine;
import velocity.renderer.lvcpu.luma.LVLightSource;
import velocity.renderer.lvcpu.luma.LVPointLight;
import velocity.renderer.lvcpu.luma.LVSunLight;
import velocity.shader.include.PixelArray;
import velocity.util.Point;

/**
 * LumaViper CPU implementation of the Luma lighting engine.
 **/
public class LVLightingEngine extends LightingEngine {
	long lightIDCntr = 0;
	LFULitTextureCache tCache = new LFULitTextureCache(64);

	@Override
	public long newPointLight(Point pos, float r, float alph, Color c) {
		LVPointLight pl = new LVPointLight(this, pos, r, alph, c);
		return pl.getLightID();
	}
	
	public long newSunLight(float alph, Color c) {
		LVSunLight sl = new LVSunLight(this, alph, c);
		this.invalidateCache();
		return sl.getLightID();
	}
	
	public BufferedImage illuminate(Point pos, BufferedImage image) {
		// The object's centre is the middle of the image drawn at pos.
		return illuminate(pos, new Point(pos.x + image.getWidth()/2, pos.y + image.getHeight()/2), image);
	}

	public BufferedImage illuminate(Point pos, Point objPos, BufferedImage bi) {
		int w = bi.getWidth();
		int h = bi.getHeight();
		Point origin = Scene.currentScene.screenToWorldPoint(pos);
		// The object's own box, centred on the world point of objPos.
		Rect animatedObjectBounds = new Rect(Scene.currentScene.screenToWorldPoint(objPos), w, h);
		ArrayList<LVLightSource> lights = this.cullLights(Scene.currentScene.getCamera().pos, animatedObjectBounds);
		boolean cachedSun = false;
		int serial = 0;
		
		// Attempt to load image from cache if it is worth it (exactly one light source culled and it is a sun).
		if(lights.size() == 1) {
			LVLightSource ls = lights.get(0);
			// A single light that will not alter the image returns the input unchanged, with no
			// copy.
			if(!ls.willAlter()) return bi;
			if(ls instanceof LVSunLight) {
				// Calculate serialized integer for BufferedImage & light source.
				// TODO: add support for additive sun lights.
				serial = this.serialize(bi, ls);
				// Attempt to get an image from the cache.
				BufferedImage cacheResult = this.tCache.getTex(serial);
				if(cacheResult != null) return cacheResult;
				
				// Cache miss.
				cachedSun = true;
			}
		}
		// Cache miss or no/multiple lights.
		BufferedImage ret = new BufferedImage(w, h, bi.getType());
		// With no lights, the result is a blank image of the same size and type.
		if(lights.size() == 0) return ret;

		PixelArray in = new PixelArray(bi);
		PixelArray out = new PixelArray(ret);
		byte color[] = new byte[4];
		
		for(int x = 0; x < w; x++) {
			for(int y = 0; y < h; y++) {
				float max = 0;
				LVLightSource illuminator = null;
				Point texelPos = new Point(x, y).add(origin);
				for(LVLightSource l : lights) {
					float i = l.getTexelIllum(texelPos);
					// Ties go to the later light, because >= replaces the current maximum.
					if(i < max) continue;
					max = i;
					illuminator = l;
				}

				// Texels that no light reaches stay at their zero-initialized value in the output.
				if(max == 0) continue;
				// TODO: Ensure in the alpha stage the pixel is ignored.
				// TODO: Verify.
				in.getPixel(x, y, color);
				// TODO: Fix; have a common resource loading/testing system.
				if(color[0] == 0) continue;
				illuminator.lightTexel(max, color);
				out.setPixel(x, y, color);
			}
		}
		// Cache synchronization.
		if(cachedSun) tCache.addEntry(serial, ret);
		// Return result.
		return ret;
	}
	
	/**
	 * Gets lights in range to light specified rectangle:
	 * @param camera: Camera view rect.
	 * @param in: Rectangle in SPACE.
	 */
	private ArrayList<LVLightSource> cullLights(Rect camera, Rect in) {
		ArrayList<LVLightSource> ret = new ArrayList<LVLightSource>();
		float max = 0;
		
		for(long l : this.lights.keySet()) {
			LVLightSource light = (LVLightSource)this.lights.get(l);
			// A light is skipped if it can be culled against either the camera or the object
			// rectangle.
			if(light.canCull(camera)) continue;
			if(light.canCull(in)) continue;
			float lIntensity = light.getIntensity();
			// max only rises when a sun is added, so after a sun, only lights brighter than it are
			// kept; point lights added before it are still kept.
			if(lIntensity <= max) continue;
			if(light instanceof LVSunLight) max = lIntensity;
			ret.add(light);
		}
		
		return ret;
	}
	
	@Override
	public InternalLightSource getLightSourceFromID(long ID) {
		return lights.get(ID);
	}
	
	@Override
	public long registerLightSource(InternalLightSource source) {
		// Verify if light needs to invalidate cache.
		if(source instanceof LVSunLight) this.invalidateCache();
		// IDs start at 0 and are never reused.
		long ID = lightIDCntr++;
		this.lights.put(ID, source);
		return ID;
	}
	
	/**
	 * Deletes a light source from the engine.
	 * 
	 * 
	 * @param ID - Light ID.
	 */
	public void deleteLightSource(long ID) {
		// Attempt to get a direct reference.
		System.out.println("[LVCPU]: Deallocating light source of ID " + ID);
		// Removing an unknown ID returns null, and instanceof then leaves the cache untouched.
		LVLightSource source = (LVLightSource)this.lights.remove(ID);
		
		// Verify if light needs to invalidate cache.
		if(source instanceof LVSunLight) this.invalidateCache();
	}
	
	private int serialize(BufferedImage image, LVLightSource lightSource) {
		int serial = 0;
		
		// Integer addition wraps on overflow, which is acceptable for a hash key.
		serial += image.hashCode();
		serial += lightSource.hashCode();
		
		return serial;
	}

	public void invalidateCache() {
		this.tCache.invalidate();
	}
}
