package velocity.renderer.lvcpu.internal;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

import velocity.Driver;
import velocity.InputSystem;
import velocity.config.GlobalAppConfig;
import velocity.renderer.EventHandler;
import velocity.sprite.Camera;
import velocity.util.Point;

/**
 * Event handler class for the LVCPU backend.
 * 
 */
public class LVEventHandler extends ComponentAdapter
implements ActionListener, EventHandler, MouseListener,
KeyListener {
	
	// GFX stuff.
	private JFrame frame;
	private Driver main;
	
	// Input backend.
	private InputSystem inputBackend;
	
	/**
	 * Constructs a new <code>LVEventHandler</code> instance.
	 */
	public LVEventHandler(JFrame frame, Driver driver) {
		this.main = driver;
		this.frame = frame;
		this.inputBackend = InputSystem.createInputSystem();
	}

	@Override
	public void onTimerTick() {
		// Each tick runs one game-loop step and requests a repaint; key buffers are cleared
		// afterwards so one-shot key states last exactly one tick.
		main.gameLoop();
		frame.repaint();
		inputBackend.clearKeyBuffers();
	}
	
	public void componentResized(ComponentEvent evt) {
		// The content pane size is used rather than the frame size, so window borders are not
		// counted in the resolution.
		Dimension bounds = frame.getContentPane().getSize();
		// TODO: propagate change to engine variable obj.
		Camera.res = new Point((int)bounds.getWidth(), (int)bounds.getHeight());
		if(GlobalAppConfig.bcfg.EN_RENDERER_LOGS) System.out.println("[lv.event]: Window resized to " + Camera.res);
	}

	@Override public void actionPerformed(ActionEvent arg0) {}
	@Override public void mouseClicked(MouseEvent arg0) {}
	@Override public void mouseEntered(MouseEvent arg0) {}
	@Override public void mouseExited(MouseEvent arg0) {}

	@Override public void keyTyped(KeyEvent arg0) {}

	/**
	 * Notifies the input backend that a mouse button was pressed.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		inputBackend.mousePressed(e.getButton());
	}
	
	/**
	 * Notifies the input backend that a mouse button was released.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		inputBackend.mouseReleased(e.getButton());
	}

	/**
	 * Notifies the input backend that a keyboard button was pressed.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		inputBackend.keyPressed(e.getKeyCode());
	}

	/**
	 * Notifies the input backend that a keyboard button was released.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		inputBackend.keyReleased(e.getKeyCode());
	}
}
