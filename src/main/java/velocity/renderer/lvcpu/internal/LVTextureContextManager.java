package velocity.renderer.lvcpu.internal;

import java.awt.image.BufferedImage;
import java.util.HashMap;

import velocity.config.GlobalAppConfig;
import velocity.renderer.lvcpu.LVRendererImage;

/**
 * Holds the pixel data of every loaded texture under its GUID, and counts the
 * LVRendererImages that refer to each one.<br>
 * The images themselves are not held, so one that nobody holds can be finalized and unlink itself.
 */
public class LVTextureContextManager {
	private final HashMap<Long, BufferedImage> textures = new HashMap<Long, BufferedImage>();
	private final HashMap<Long, Integer> references = new HashMap<Long, Integer>();
	private long nextGUID = 0;
	
	/**
	 * Keeps the image as a texture under a new GUID and returns the first reference to it.
	 */
	public synchronized LVRendererImage INTERNAL_loadNewImage(BufferedImage image, String resID) {
		// GUIDs are never reused, so loading the same image twice gives two textures.
		long guid = nextGUID++;
		textures.put(guid, image);
		if(GlobalAppConfig.bcfg.EN_RENDERER_LOGS) System.out.println("[lv.tex]: Loaded " + resID + " as texture " + guid);
		return newReference(guid);
	}
	
	public synchronized BufferedImage getTexture(long guid) {
		return textures.get(guid);
	}
	
	/**
	 * The GUID must name a loaded texture, since the reference's size is read from it.
	 */
	public synchronized LVRendererImage newReference(long guid) {
		BufferedImage tex = textures.get(guid);
		references.merge(guid, 1, Integer::sum);
		return new LVRendererImage(guid, tex.getWidth(), tex.getHeight(), this);
	}
	
	public synchronized void removeReference(long guid, LVRendererImage image) {
		// An unknown GUID is ignored, and a texture whose count reaches zero stays until gcRun.
		references.computeIfPresent(guid, (g, n) -> n - 1);
	}
	
	/**
	 * Frees every texture that no reference holds any more.
	 */
	public synchronized void gcRun() {
		// Only entries whose count is at or below zero free their texture.
		references.entrySet().removeIf(e -> e.getValue() <= 0 && textures.remove(e.getKey()) != null);
	}
}
