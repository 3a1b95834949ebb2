/*
 * Hosts the rendered output in a Swing frame that wraps this panel. paintComponent fetches the
 * host pipeline's swapchain and paints its front scene buffer, then its front UI buffer on top. A
 * single LVEventHandler receives the frame's component, mouse and key events and is also passed to
 * the DrawTimer. Full screen is done by maximizing the frame and toggling its decoration, which
 * needs the frame to be disposed and shown again. Position and pointer queries are measured
 * against this panel's place on screen.
 */
package velocity.renderer.lvcpu;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.PointerInfo;

import javax.swing.JFrame;
import javax.swing.JPanel;

import velocity.Driver;
import velocity.config.GlobalAppConfig;
import velocity.renderer.DrawTimer;
import velocity.renderer.lvcpu.internal.LVEventHandler;
import velocity.renderer.window.Window;
import velocity.renderer.window.WindowConfig;
import velocity.renderer.window.WindowOption;
import velocity.system.Images;
import velocity.util.Point;
import velocity.util.Warnings;

/**
 * The window that the LV:CPU engine will be drawing to.
 */
public class LVWindow extends JPanel implements Window
{
    LumaViperRP_CPU_Backend hostRP;
    JFrame frame;
    DrawTimer dt;
    LVEventHandler lEvent;
    
    public LVWindow(WindowConfig cfg, LumaViperRP_CPU_Backend assocRP, Driver d)
    {
        hostRP = assocRP;
        String title = cfg.getTitle();
        int cores = GlobalAppConfig.bcfg.REND_WORKER_COUNT;
        Point resolution = cfg.getWindowResolution();
        
        // The title shows the configured number of render workers.
        frame = new JFrame(title + " <LumaViper : CPU JIT64 (" + cores + " Cores)>");
        frame.setSize(resolution.x, resolution.y);
        // The minimum size equals the configured resolution, so the window cannot shrink below it.
        frame.setMinimumSize(new Dimension(resolution.x, resolution.y));
        
        frame.add(this);
        
        // The same handler serves as component, mouse and key listener.
        lEvent = new LVEventHandler(frame, d);
        
        frame.addComponentListener(lEvent);
        
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setIconImage(Images.loadRawImage(cfg.getIconPath()));
        
        frame.setAlwaysOnTop(cfg.getOption(WindowOption.HINT_ALWAYS_ON_TOP));
        frame.setResizable(cfg.getOption(WindowOption.HINT_RESIZABLE));
        
        if (cfg.getOption(WindowOption.HINT_FULLSCREEN))
        {
            enterFullScreen();
        }
        
        frame.addMouseListener(lEvent);
        frame.addKeyListener(lEvent);
        // Turning off focus traversal lets keys such as Tab reach the key listener instead of
        // moving focus.
        frame.setFocusTraversalKeysEnabled(false);
    }
    
    public Point getResolution()
    {
        Dimension r = frame.getContentPane().getSize();
        return new Point((int) r.getWidth(), (int) r.getHeight());
    }
    
    public Point getPosition()
    {
        // Component 0 is this panel, the first component added to the content pane.
        java.awt.Point p = frame.getContentPane().getComponent(0).getLocationOnScreen();
        return new Point((int) p.getX(), (int) p.getY());
    }
    
    public Point getPointerLocation()
    {
        PointerInfo pi = MouseInfo.getPointerInfo();
        // MouseInfo.getPointerInfo can return null, for example when no mouse is present; the zero
        // point is returned after a warning.
        if (pi == null)
        {
            Warnings.warn("velocity", "Got no mouse data! Cannot determine pointer location.");
            return Point.zero;
        }
        java.awt.Point l = pi.getLocation();
        // Makes the pointer relative to the panel; a pointer at (500,300) over a panel at (100,50)
        // gives (400,250).
        return new Point((int) l.getX(), (int) l.getY()).sub(getPosition());
    }
    
    @Override
    public void setVisible(boolean b)
    {
        frame.setVisible(b);
    }
    
    public void startDrawTimer(int targetFrameRate)
    {
        // Each call creates a new DrawTimer that reports to the shared event handler.
        dt = new DrawTimer(targetFrameRate, lEvent);
    }
    
    public DrawTimer getDrawTimer()
    {
        return dt;
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        LVSwapchain sc = hostRP.getSwapchainBuffers();
        LVFrameBuffer bb = sc.getFrontBuffer();
        LVFrameBuffer uib = sc.getUIFrontBuffer();
        
        // The scene is drawn first and the transparent UI buffer second, so the UI appears on top.
        bb.blitTo(g);
        uib.blitTo(g);
    }
    
    public void enterFullScreen()
    {
        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        setUndecorated(true);
    }
    
    public void exitFullScreen()
    {
        frame.setExtendedState(JFrame.NORMAL);
        setUndecorated(false);
    }
    
    /**
     * setUndecorated only works while the frame is not displayable, so a shown frame is disposed
     * first and shown again afterwards.
     */
    private void setUndecorated(boolean undecorated)
    {
        boolean shown = frame.isShowing();
        frame.dispose();
        frame.setUndecorated(undecorated);
        frame.setVisible(shown);
    }
}
