/*
 * Caches up to size images by integer serial, evicting the least-read entry before an insert once
 * full; each getTex hit raises that entry's read count.
 */
package velocity.renderer.lvcpu.internal;

import java.awt.image.BufferedImage;
import java.util.HashMap;

// Internal luma texture cache class.
// Stores images and alternative representations as colored versions.
public class LFULitTextureCache {
	HashMap<Integer, TexCacheEntry> texCache = new HashMap<Integer, TexCacheEntry>();
	int size;
	
	public LFULitTextureCache(int size) {
		// Maximum number of cached entries.
		this.size = size;
	}
	
	public void addEntry(int serial, BufferedImage image) {
		// When full, eviction runs even if serial is already present, and put then replaces that
		// entry with a fresh zero count.
		if(texCache.size() >= size) this.removeLeastUsedEntry();
		texCache.put(serial, new TexCacheEntry(image));
	}
	
	private void removeLeastUsedEntry() {
		int min = Integer.MAX_VALUE;
		int key = 0;
		for(int i : texCache.keySet()) {
			TexCacheEntry e = texCache.get(i);
			// Strict less-than keeps the first minimum met in HashMap iteration order.
			if(e.getFreq() < min) {
				min = e.getFreq();
				key = i;
			}
		}
		texCache.remove(key);
	}
	
	public BufferedImage getTex(int serial) {
		TexCacheEntry e = texCache.get(serial);
		return (e != null) ? e.getImage() : null;
	}
	
	public void invalidate() {
		System.out.println("[lvcpu]: Luma cache invalidated! Purging " + texCache.size() + " entries.");
		texCache.clear();
	}
	
}
