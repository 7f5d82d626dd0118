/*
 * Runs the game: a full-screen MIDP canvas whose run loop ticks the current BasicScreen about
 * every 50 ms and repaints it through an off-screen buffer. Key callbacks turn keys into bit flags
 * in keyBits and releaseBits, which tick moves into SystemData.keysPressed and keysHeld under the
 * canvas lock. Screens are swapped only in tick, after setPendingScreen names the next one. An
 * acceleration sensor listener switches between a 240 by 310 portrait buffer and a 320 by 240
 * buffer that paint turns 90 degrees.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorManager;

public class GameCanvas extends Canvas implements Runnable, DataListener {

	private Display display;
	private BasicScreen screen;
	private String leftLabelBackup;
	private String rightLabelBackup;
	/**
	 * Bits of keys pressed since the last tick: 1 up, 2 down, 4 left, 8 right in portrait terms,
	 * 32 and 64 the soft keys, 262144 '*', 524288 '#', 1048576 fire.
	 */
	private int keyBits;
	/**
	 * Bits to clear from SystemData.keysHeld at the next tick.
	 */
	private int releaseBits;
	private int lastScreenId;
	/**
	 * Screen to build at the next tick, or -1 when none is pending.
	 */
	private int pendingScreenId;
	private int pendingParam;
	private boolean screenChanging;
	public boolean stopped;
	/**
	 * Set by run after a repaint and cleared by paint, so tick runs at most once per painted
	 * frame.
	 */
	public boolean frameDrawn;
	public boolean paused;
	private String leftLabel;
	private String rightLabel;
	/**
	 * Forces paint to rebuild backBuffer at the size of the current layout.
	 */
	private boolean bufferStale;
	public Image backBuffer;
	public Graphics backBufferGraphics;
	/**
	 * While 0 to 100 the key handlers ignore input and tick skips update; paint resets it to -1.
	 */
	public static int loadProgress = -1;
	private SensorConnection accelerometer;
	/**
	 * Signed count of consecutive tilted readings, negative for one channel and positive for the
	 * other, kept within -3 to 3.
	 */
	private int tiltLevel;
	private String defaultLeftLabel;
	private String defaultRightLabel;

	public GameCanvas() {
		this.screen = null;
		this.leftLabelBackup = null;
		this.rightLabelBackup = null;
		this.screenChanging = false;
		this.stopped = false;
		this.frameDrawn = false;
		this.paused = false;
		this.bufferStale = true;
		this.backBuffer = null;
		this.backBufferGraphics = null;
		this.defaultLeftLabel = null;
		this.defaultRightLabel = null;
		this.tiltLevel = 0;
		try {
			this.setFullScreenMode(true);
			SystemData.font = new GameFont();
			this.display = Display.getDisplay(SystemData.midlet);
			// Screen 0 is queued so the first tick builds the TitleScreen.
			this.setPendingScreen(0, 0);
			this.display.setCurrent(this);
			// The sensor comes last, so a phone without an acceleration sensor still gets its
			// screen.
			this.accelerometer = (SensorConnection) Connector.open(SensorManager.findSensors("acceleration", null)[0].getUrl());
			// The listener asks for 4 readings per callback.
			this.accelerometer.setDataListener(this, 4);
		} catch (Exception | Error e) {
		}
	}

	public void dataReceived(SensorConnection sensorConnection, Data[] data, boolean isDataLost) {
		try {
			// Only the first value of the first two data channels is used.
			final int[] intValues = data[0].getIntValues();
			final int[] intValues2 = data[1].getIntValues();
			// the tilt must hold for two readings before the layout flips
			if (intValues2[0] > 200 && intValues2[0] > intValues[0] - 200) {
				// The second channel is tested first, so when both pass, e.g. 300 and 250, the
				// count goes negative. A reading against the current sign restarts the count at -1
				// or 1; otherwise it moves by one, bouncing between -2 and -3 (or 2 and 3) once
				// there.
				if (this.tiltLevel > 0) {
					this.tiltLevel = -1;
				} else if (this.tiltLevel < -2) {
					this.tiltLevel = -2;
				} else {
					--this.tiltLevel;
				}
			} else if (intValues[0] > 200 && intValues[0] > intValues2[0] - 200) {
				if (this.tiltLevel < 0) {
					this.tiltLevel = 1;
				} else if (this.tiltLevel > 2) {
					this.tiltLevel = 2;
				} else {
					++this.tiltLevel;
				}
			} else {
				this.tiltLevel = 0;
			}
			// Only a real change of layout acts: it marks the buffer for rebuild and tells the
			// screen, so further readings the same way do nothing more.
			if (this.tiltLevel != 0 && Math.abs(this.tiltLevel) >= 2) {
				if (this.tiltLevel < 0) {
					if (SystemData.isWideScreen) {
						SystemData.isWideScreen = false;
						this.bufferStale = true;
						if (this.screen != null) {
							this.screen.onLayoutChanged();
						}
					}
				} else if (!SystemData.isWideScreen) {
					SystemData.isWideScreen = true;
					this.bufferStale = true;
					if (this.screen != null) {
						this.screen.onLayoutChanged();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public synchronized void keyPressed(final int keyCode) {
		// Input is ignored while loadProgress is between 0 and 100.
		if (GameCanvas.loadProgress >= 0 && GameCanvas.loadProgress <= 100) {
			return;
		}
		// Every key already held is marked for release, so at the next tick keysHeld keeps only
		// keys pressed since; a held key pressed again still shows in keysPressed but leaves
		// keysHeld.
		this.mergeKeys();
		// With a label shown, a soft key is replayed as a synthetic code pressed and released at
		// once, setting bit 32 or 64 in both masks.
		if (keyCode == -6 && this.leftLabel != null) {
			this.keyPressed(10000001);
			this.keyReleased(10000001);
			return;
		}
		if (keyCode == -7 && this.rightLabel != null) {
			this.keyPressed(10000002);
			this.keyReleased(10000002);
			return;
		}
		int bit = -1;
		int gameAction = 0;
		// getGameAction rejects codes it does not know, such as the synthetic soft-key codes, so a
		// failure leaves gameAction 0.
		try {
			gameAction = this.getGameAction(keyCode);
		} catch (Exception ex) {
		}
		// in the rotated layout the directions turn with the screen
		if (SystemData.isWideScreen) {
			// Game actions 1, 6, 2, 5, 8 are UP, DOWN, LEFT, RIGHT, FIRE; wide layout maps UP to
			// the left bit 4, RIGHT to the up bit 1, LEFT to the down bit 2 and DOWN to the right
			// bit 8.
			switch (gameAction) {
			case 1: {
				bit = 4;
				break;
			}
			case 5: {
				bit = 1;
				break;
			}
			case 2: {
				bit = 2;
				break;
			}
			case 6: {
				bit = 8;
				break;
			}
			case 8: {
				bit = 1048576;
				break;
			}
			}
		} else {
			switch (gameAction) {
			case 1: {
				bit = 1;
				break;
			}
			case 5: {
				bit = 8;
				break;
			}
			case 2: {
				bit = 4;
				break;
			}
			case 6: {
				bit = 2;
				break;
			}
			case 8: {
				bit = 1048576;
				break;
			}
			}
		}
		// Key codes override the game action: '#' and '*' get their own bits, and digit keys
		// return with no bit even when the phone maps them to a direction.
		switch (keyCode) {
		case 35: {
			bit = 524288;
			break;
		}
		case 42: {
			bit = 262144;
			break;
		}
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57: {
			return;
		}
		case 10000001: {
			bit = 32;
			break;
		}
		case 10000002: {
			bit = 64;
			break;
		}
		}
		// bit stays -1 for unmapped keys, which then set nothing.
		if (bit >= 0) {
			this.keyBits |= bit;
		}
	}

	public synchronized void keyReleased(final int keyCode) {
		// Release does no merge and has no soft-key case for -6 and -7; keyPressed already
		// released those through the synthetic codes.
		if (GameCanvas.loadProgress >= 0 && GameCanvas.loadProgress <= 100) {
			return;
		}
		int bit = -1;
		int gameAction = 0;
		try {
			gameAction = this.getGameAction(keyCode);
		} catch (Exception ex) {
		}
		// Release turns the directions with the screen, as keyPressed does.
		switch (gameAction) {
		case 1: {
			bit = SystemData.isWideScreen ? 4 : 1;
			break;
		}
		case 5: {
			bit = SystemData.isWideScreen ? 1 : 8;
			break;
		}
		case 2: {
			bit = SystemData.isWideScreen ? 2 : 4;
			break;
		}
		case 6: {
			bit = SystemData.isWideScreen ? 8 : 2;
			break;
		}
		case 8: {
			bit = 1048576;
			break;
		}
		}
		switch (keyCode) {
		case 35: {
			bit = 524288;
			break;
		}
		case 42: {
			bit = 262144;
			break;
		}
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57: {
			return;
		}
		case 10000001: {
			bit = 32;
			break;
		}
		case 10000002: {
			bit = 64;
			break;
		}
		}
		if (bit >= 0) {
			// Release only marks the bit; tick clears it from keysHeld.
			this.releaseBits |= bit;
		}
	}

	/**
	 * Copies every set bit of keysHeld into releaseBits, all 32 positions.
	 */
	private void mergeKeys() {
		for (int i = 0; i < 32; ++i) {
			if ((SystemData.keysHeld & 1 << i) != 0x0) {
				this.releaseBits |= 1 << i;
			}
		}
	}

	/**
	 * Aims for a 50 ms frame; while loadProgress is non-negative it sleeps 250 ms instead.
	 */
	public void run() {
		while (!this.stopped) {
			final long currentTimeMillis = System.currentTimeMillis();
			// A tick runs only when paint has cleared frameDrawn since the last pass, so logic
			// never gets ahead of drawing.
			if (!this.frameDrawn) {
				this.tick();
			}
			this.frameDrawn = true;
			this.repaint();
			this.serviceRepaints();
			// remaining is the rest of the 50 ms budget: a 12 ms frame sleeps 38 ms; a frame of 50
			// ms or more does not sleep.
			final long remaining = 50L - (int) (System.currentTimeMillis() - currentTimeMillis);
			if (remaining > 0L) {
				try {
					if (GameCanvas.loadProgress >= 0) {
						Thread.sleep(250L);
					} else {
						Thread.sleep(remaining);
					}
				} catch (Exception ex) {
				}
			}
			// frameTime is reported as 50 ms whatever the frame took.
			SystemData.frameTime = 50L;
		}
		try {
			Thread.currentThread().join();
		} catch (Exception ex2) {
		}
	}

	private void tick() {
		try {
			// A pending screen switch takes the whole tick; keys are not latched and nothing
			// updates until the next one.
			if (this.pendingScreenId >= 0 && !this.screenChanging) {
				this.switchScreen();
			} else {
				// Locked like keyPressed and keyReleased, so no key event falls between reading
				// and zeroing the bits.
				synchronized (this) {
					SystemData.keysPressed = this.keyBits;
					// keysPressed gets only this tick's new presses, while keysHeld adds them and
					// then drops released bits, so a key pressed and released between ticks
					// appears in keysPressed but not keysHeld.
					SystemData.keysHeld |= this.keyBits;
					SystemData.keysHeld &= ~this.releaseBits;
					this.keyBits = 0;
					this.releaseBits = 0;
				}
				// update is skipped while the app is paused, when frameTime is 500 ms or more,
				// with no screen, or during loading.
				if (!SystemData.appPaused && SystemData.frameTime < 500L && this.screen != null && GameCanvas.loadProgress < 0) {
					this.screen.update();
				}
			}
		} catch (Exception ex) {
		}
	}

	public void showLoadProgress(final int progress) {
	}

	public void paint(final Graphics graphics) {
		Graphics graphics2 = graphics;
		try {
			// Clearing frameDrawn lets run call tick before the next repaint.
			this.frameDrawn = false;
			if (this.bufferStale || this.backBuffer == null) {
				// Rebuilt only on first use or after a layout change: 240 by 310 in portrait, 320
				// by 240 when wide or rotated.
				this.backBuffer = Image.createImage(!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320,
						!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240);
				this.backBufferGraphics = this.backBuffer.getGraphics();
				this.bufferStale = false;
			}
			graphics2 = this.backBufferGraphics;
			if (SystemData.isWideScreen) {
				// In the wide layout two 12-pixel strips in the rightmost 52 columns are blanked,
				// near where paintLabels puts the wide-layout labels.
				graphics2.setColor(0);
				graphics2.fillRect((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 52, 10,
						!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, 12);
				graphics2.fillRect((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 52,
						(!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 22,
						!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, 12);
			}
			// Resetting loadProgress to -1 here re-enables key input after the first paint.
			GameCanvas.loadProgress = -1;
			if (this.screen != null && GameCanvas.loadProgress < 0) {
				try {
					this.screen.paint(graphics2);
					this.paintLabels(graphics2);
				} catch (Exception ex) {
					// A screen that throws while painting leaves a black frame instead.
					graphics2.setColor(0);
					graphics2.fillRect(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320,
							(!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240));
				}
			}
		} catch (Exception ex2) {
		}
		if (SystemData.isWideScreen) {
			// Transform 5 is Sprite.TRANS_ROT90, so the 320 by 240 buffer is shown turned to 240
			// by 320 on the canvas.
			graphics.drawRegion(this.backBuffer, 0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320,
					!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240, 5, 0, 0, 16
					| 0x4);
		} else {
			graphics.drawImage(this.backBuffer, 0, 0, 16 | 0x4);
		}
		if (this.screen != null && GameCanvas.loadProgress < 0) {
			// Labels are drawn again straight onto the canvas, over the copied buffer.
			this.paintLabels(graphics);
		}
	}

	public boolean hasLabels() {
		if (this.leftLabel == null && this.rightLabel == null) {
			return false;
		}
		return true;
	}

	public void restoreLabels() {
		this.setLabels(this.defaultLeftLabel, this.defaultRightLabel);
	}

	public void clearLabels() {
		this.leftLabel = null;
		this.rightLabel = null;
	}

	public void setLabels(final String leftLabel, final String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	public synchronized void setPendingScreen(final int pendingScreenId, final int pendingParam) {
		// Synchronized with the key handlers; the switch itself waits for the next tick.
		this.pendingScreenId = pendingScreenId;
		this.pendingParam = pendingParam;
	}

	private void switchScreen() {
		// Keys and labels are cleared and the old screen dropped before gc, so its memory can be
		// reclaimed before the new screen is built.
		SystemData.keysPressed = 0;
		SystemData.keysHeld = 0;
		this.clearLabels();
		this.screen = null;
		System.gc();
		try {
			switch (this.pendingScreenId) {
			case 0: {
				SystemData.isRotated = false;
				// Both screens start unrotated; pendingParam goes to the new screen's constructor.
				this.screen = new TitleScreen(this, this.pendingParam);
				this.lastScreenId = this.pendingScreenId;
				break;
			}
			case 1: {
				SystemData.isRotated = false;
				this.screen = new PacManScreen(this, this.pendingParam);
				this.lastScreenId = this.pendingScreenId;
				break;
			}
			}
		} catch (Exception ex) {
		} catch (Error error) {
			// An Error such as running out of memory leaves screen null, so tick updates nothing
			// and paint draws no screen until another switch.
			System.gc();
		}
		// The request is consumed even when building failed or the id was unknown.
		this.pendingScreenId = -1;
		this.pendingParam = 0;
		this.screenChanging = false;
	}

	public void pause() {
		// Keys are cleared so none stays held after the app returns.
		SystemData.keysPressed = 0;
		SystemData.keysHeld = 0;
		SystemData.soundEngine.stopSound();
		try {
			if (this.screen != null) {
				this.screen.pause();
			}
		} catch (Exception ex) {
		}
	}

	public void resume() {
		try {
			if (this.screen != null) {
				this.screen.resume();
			}
			this.repaint();
			this.serviceRepaints();
		} catch (Exception ex) {
		}
	}

	private final void paintLabels(final Graphics graphics) {
		final String leftLabel = this.leftLabel;
		final String rightLabel = this.rightLabel;
		// In the wide layout labels go at the buffer's right edge, left label at the bottom corner
		// and right label at the top, which the 90-degree turn in paint brings to the bottom of
		// the screen.
		if (SystemData.isWideScreen) {
			if (leftLabel != null) {
				GameFont.drawString(0, leftLabel, graphics, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 1,
						!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240, 32
						| 0x8);
			}
			if (rightLabel != null) {
				GameFont.drawString(0, rightLabel, graphics, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 1, 4, 16
						| 0x8);
			}
		} else {
			// Portrait labels sit in a bar from row 310 to the canvas height, left aligned at x 2
			// and right aligned 2 pixels from the right edge.
			graphics.setClip(0, !SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240,
					!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320,
					this.getHeight() - (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240));
			graphics.setColor(16777215);
			graphics.fillRect(0, !SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240,
					!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320,
					this.getHeight() - (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240));
			graphics.setColor(0);
			graphics.setFont(Font.getFont(0, 0, 8));
			graphics.fillRect(0, !SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240,
					!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320,
					this.getHeight() - (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240));
			if (leftLabel != null) {
				GameFont.drawString(0, leftLabel, graphics, 2, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 2, 16
						| 0x4);
			}
			if (rightLabel != null) {
				GameFont.drawString(0, rightLabel, graphics, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 2,
						(!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 2, 16
						| 0x8);
			}
			// The clip is restored to the full buffer area for later drawing.
			graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320,
					(!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240));
		}
	}

	public void hideNotify() {
		// The platform calls this when the canvas is hidden; paused stays true until showNotify
		// has resumed the screen.
		this.paused = true;
		try {
			this.pause();
		} catch (Exception ex) {
		}
	}

	public void showNotify() {
		try {
			this.resume();
		} catch (Exception ex) {
		}
		this.paused = false;
	}
}
