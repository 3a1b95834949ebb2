package velocity.renderer.lvcpu;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

import velocity.Driver;
import velocity.Scene;
import velocity.config.GlobalAppConfig;
import velocity.renderer.DrawTimer;
import velocity.renderer.RenderPipeline;
import velocity.renderer.RendererFeatures;
import velocity.renderer.lvcpu.internal.LVLightingEngine;
import velocity.renderer.lvcpu.internal.LVTextureContextManager;
import velocity.renderer.window.Window;
import velocity.renderer.window.WindowConfig;
import velocity.shader.Shader;
import velocity.sprite.Camera;
import velocity.util.Counter;
import velocity.util.Timer;

/**
 * <b>Full CPU backend rendering pipeline.</b><br><br>
 * This should only be used as a last resort.
 * 
 */
public class LumaViperRP_CPU_Backend extends RenderPipeline {
	
	private LVThreadManager threadMgr;
	
	// Main window.
	private LVWindow window;
	
	// Pixel texture data manager.
	private LVTextureContextManager texContextMgr;
	
	// Imagebuffer swap chain.
	private LVSwapchain swapchain;
	
	// Guards swapchain rendering vs. interaction.
	// Not the nicest of solutions, but this is a slow renderer anyway.
	private volatile boolean rendered;
	
	// Framerate counter.
	Counter profilerCounter = new Counter();
	
	/**
	 * Constructs a new <code>LVCPU</code> rendering
	 * pipeline backend.
	 */
	public LumaViperRP_CPU_Backend(WindowConfig windowConfig, Driver main) {
		// The lighting engine is handed to the base class before the window exists, so it is
		// available to anything the window constructor calls back into.
		super(main, new LVLightingEngine());
		window = new LVWindow(windowConfig, this, main);
		// The swapchain is sized from the window's initial resolution; later sizes come from
		// Camera.res when buffers are swapped.
		swapchain = new LVSwapchain(window.getResolution());
		featureSet = new RendererFeatures(true, true, true, true, false, false, false, new HashMap<String, Boolean>());
		System.out.println("[lv]: Started LumaViper Rendering Engine. Copyright 2024 Example Studio.");
		System.out.println("[lv]: Renderer backend: CPU. You may experience reduced performance.");
		// FEAT_required is a field of the feature set built on the line above, and it controls
		// whether this message is printed.
		if(!featureSet.FEAT_required) System.out.println("[lvcpu]: Found REND_BUG_MISSING_REQUIRED");
		System.out.println("[lvcpu]: Found REND_BUG_LIT_COLOR_NOBLEND");
	}
	
	/**
	 * Initializes the renderer pipeline backend.<br><br>
	 * This is marked public, so it can be afterwards modified by the code
	 * to suit the game's needs. You can also modify the subclasses this uses
	 * and use your own.
	 */
	@Override
	public void init() {
		// TODO: remove global var
		Camera.res = window.getResolution();
		// These are created in init rather than in the constructor, so forceGCRun and
		// INTERNAL_loadImage must not be called before init.
		texContextMgr = new LVTextureContextManager();
		threadMgr = new LVThreadManager();
		window.setVisible(true);
		// The draw timer starts only after the window is visible; 17 ms gives roughly 60 ticks per
		// second.
		window.startDrawTimer(17);
	}
	
	/**
	 * Gets the timer service for internal rendering tasks.
	 */
	public DrawTimer getTimer() {
		return window.getDrawTimer();
	}
	
	/**
	 * Gets rendering engine name.
	 */
	public String getRendererName() {
		return "LVCPU";
	}
	
	/**
	 * Gets the main window.
	 */
	@Override
	public Window getWindow() {
		return window;
	}

	@Override
	public String getVXRATargetVersion() {
		return "0.6a";
	}
	
	/**
	 * Forces a garbage collection run on the texture context manager.
	 */
	@Override
	public void forceGCRun() {
		texContextMgr.gcRun();
	}
	
	/**
	 * Kludge func. Gets tex context mgr.<br><br>
	 * For use IN the LVCPU context only!!
	 */
	@Deprecated
	public LVTextureContextManager getTexContextMgr() {
		return texContextMgr;
	}
	
	/**
	 * Allocates and registers a new renderer image.
	 */
	@Override
	public LVRendererImage INTERNAL_loadImage(BufferedImage image, String resID) {
		return texContextMgr.INTERNAL_loadNewImage(image, resID);
	}
	
	/**
	 * Constructs a new <b>JPLAF-IL</b> Framebuffer (PixelArray backend)
	 * using the current camera resolution.
	 * 
	 * <br><br><b>Warning:</b>
	 * It is advised to use <code>LVSwapchain</code>
	 * backbuffers instead.
	 */
	@Deprecated
	@Override
	public LVFrameBuffer newFrameBuffer() {
		// This reads the global Camera.res, so it fails with an exception if called before init
		// has set it.
		return newFrameBuffer(Camera.res.x, Camera.res.y);
	}
	
	/**
	 * Constructs a new <b>JPLAF-IL</b> Framebuffer (PixelArray backend)
	 * using a user-provided resolution.
	 * 
	 * <br><br><b>Warning:</b>
	 * It is advised to use <code>LVSwapchain</code>
	 * backbuffers instead.
	 */
	@Deprecated
	@Override
	public LVFrameBuffer newFrameBuffer(int w, int h) {
		return new LVFrameBuffer(w, h);
	}
	
	@Override
	public void render() {
		if(GlobalAppConfig.bcfg.EN_RENDERER_PROFILER) profilerCounter.tick();
		// The render loop spins here until the timer ticks and the event thread has taken the last
		// frame; rendered is cleared only by getSwapchainBuffers.
		Timer t = new Timer(5, 1000, true);
		// Wait until the timer ticks and the event thread has consumed the last frame.
		while(!t.tick() || rendered) {}
		if(GlobalAppConfig.bcfg.EN_RENDERER_PROFILER)System.out.println("[LVCPU.wait]: Spent " + profilerCounter.tick() + " ns waiting for event thread.");
		// The scene draws into the back buffers under the swapchain lock, so the event thread
		// cannot swap them halfway through a frame. It is released however the frame ends.
		this.swapchain.lockSwapchain();
		try {
			LVFrameBuffer bb = this.swapchain.getBackBuffer();
			LVFrameBuffer ui = this.swapchain.getUIBackBuffer();
			Graphics g = bb.getGraphics();
			
			Scene.currentScene.render(bb, ui);
			threadMgr.renderFrameBuffer(bb);
			threadMgr.renderFrameBuffer(ui);
			// Pre-UI shaders are drawn onto the world back buffer only, after the thread manager has
			// processed both buffers.
			shadePreUI(bb, g);
		} finally {
			this.swapchain.release();
		}
		// This is set after release, so the event thread never sees rendered as true while the
		// lock is still held.
		rendered = true;
		
		if(GlobalAppConfig.bcfg.EN_RENDERER_PROFILER) {
			long elapsed = profilerCounter.tick();
			System.out.println("[LVCPU]: Debug: Render time was " + elapsed + " ns (" + elapsed / 1000000 + " ms)");		
		}
	}
	
	// <Not in interface>
	public LVSwapchain getSwapchainBuffers() {
		// Swapping and resizing to the current Camera.res happen under the same lock that render
		// holds while drawing.
		swapchain.lockSwapchain();
		swapchain.swapBuffers();
		swapchain.updateFrameBuffers(Camera.res);
		swapchain.release();
		// Clearing this flag lets the render loop produce the next frame, so only one frame is in
		// flight at a time.
		rendered = false;
		return swapchain;
	}
	
	private void shadePreUI(LVFrameBuffer bb, Graphics g) {
		BufferedImage bi = bb.DEBUG_getBufferedImage();
		// Each shader reads the same snapshot image and draws its full-size output over the buffer
		// at the origin, so later shaders cover earlier ones.
		for(Shader s : preUIShaders) {
			g.drawImage(s.shade(bi), 0, 0, null);
		}
	}
	
	private void shadeFull(LVFrameBuffer bb, Graphics g) {
		BufferedImage bi = bb.DEBUG_getBufferedImage();
		for(Shader s : fullScreenShaders) {
			g.drawImage(s.shade(bi), 0, 0, null);
		}
	}
}
