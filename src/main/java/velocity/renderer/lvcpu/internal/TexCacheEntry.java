package velocity.renderer.lvcpu.internal;

import java.awt.image.BufferedImage;

// PRIVATE CLASS FOR INTERNAL RENDERER USE ONLY.
// Represents a texture cache entry.
public class TexCacheEntry {
	// Times the image was read.
	int freq;
	BufferedImage image;
	
	public TexCacheEntry(BufferedImage image) {
		this.image = image;
	}
	
	public BufferedImage getImage() {
		// Each read counts as a use; eviction chooses the entry with the fewest reads.
		freq++;
		return this.image;
	}
	
	public int getFreq() {
		return this.freq;
	}
}
