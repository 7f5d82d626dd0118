/*
 * Contract a screen implements: per-frame update and paint, pause, resume and a layout-change
 * hook.
 */
import javax.microedition.lcdui.Graphics;

public interface BasicScreen {

	void update();

	void paint(Graphics g);

	void pause();

	void resume();
	
	void onLayoutChanged();
	
}
