import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SystemData {
	public static Image leftBezel;

	public static Image rightBezel;
	public static int bezelWidth;

	// The main game class.
	public static mspacmandemo midlet = null;

	// The game canvas.
	public static GameCanvas canvas = null;

	// The sound engine.
	public static SoundEngine soundEngine = null;

	// An interface for saving persistent data.

	public static DataStorage dataStorage;

	// The game font.
	public static GameFont font;

	// The user's game settings.
	public static GameSettings settings = null;

	// The sound thread for playing sounds/music.
	public static SoundThread soundThread = null;

	public static long frameTime;
	public static int keysPressed;
	  
	public static int keysHeld, cursorY, originalHighScore;
	public static int normalHighScore, easyHighScore;
	  
	// Current key state
	public static byte gameMode;
	
	public static byte continuesUsed = 0;

	public static boolean soundOn = false;

	public static boolean vibrationEnabled = true;

	public static boolean appPaused = false;
	
	public static boolean paused = false;

	private static String message = null;
	
	// The number of bytes read from the sprite file.
	private static int bytesRead = 0;
	private static int spriteCount = 0;
	private static int currentSet = 0;
	
	private static byte[] spriteData;
	private static boolean spritesLoaded;
	
	public static boolean isWideScreen = false;
	public static boolean isRotated = false;
	
	// Reads a little-endian int at the given offset.
	private static final int readInt(byte[] data, int offset) {
		// Each byte is masked with 0xff so a negative byte does not sign-extend over the higher
		// bytes. For example, bytes 10 01 00 00 give 0x0110, which is 272.
		return 0 | (data[offset + 3] & 0xff) << 24 | (data[offset + 2] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8 | data[offset] & 0xff;
	}

	/**
	 * Setting currentSet to -1 makes loadFrame return null until loadSpriteSet succeeds.
	 */
	public static void reset() {
		currentSet = -1;
		spritesLoaded = false;
		bytesRead = 0;
		spriteCount = 0;
		spriteData = null;
	}
	
	public static final void loadSpriteSet(int setID) {
		// IDs past the end of spriteSetNames are ignored, but a negative ID is not checked.
		if (setID >= spriteSetNames.length) return;
		
		if (spritesLoaded) reset();
		currentSet = setID;
		
		try {						
			bytesRead = 0;
			// The buffer is sized by spriteSetSizes, so a resource longer than its entry is cut
			// short at that size.
			spriteData = new byte[spriteSetSizes[setID]];
			InputStream in = midlet.getClass().getResourceAsStream("/" + spriteSetNames[setID] + "_sprites.dat"); 
			// A read may return fewer bytes than the resource holds, so reads go on until the
			// stream ends. bytesRead marks the end of the last sprite.
			int count;
			while ((count = in.read(spriteData, bytesRead, spriteData.length - bytesRead)) > 0) {
				bytesRead += count;
			}
			in.close();
			
			// the first int holds the number of sprites in the set
			spriteCount = readInt(spriteData, 0);
			
		} catch (Exception e) {
		}
		// This flag is set even when loading threw, so a failed load leaves a zero or partial
		// count.
		spritesLoaded = true;
	}		

	/**
	 * Frames are decoded in order, and the canvas gets a share of progressSpan after each one, so
	 * progress keeps moving during a long load.
	 */
	public static final Image[] loadFrames(int progressSpan) {
		Image frames[] = null;
		int startProgress = GameCanvas.loadProgress;
		try {
			if (!spritesLoaded) return null;
			if (spriteCount == 0) return null;
			
			frames = new Image[spriteCount];
			for (int f = 0; f < spriteCount; f++) {
				frames[f] = loadFrame(f);
				// For example, progressSpan 100 with 4 sprites reports 25, 50, 75 and 100 past the
				// start count.
				canvas.showLoadProgress(startProgress + (f + 1) * progressSpan / spriteCount);
			}
			// This is reported once more at the full budget so the total is reached even if the
			// integer division rounded down.
			canvas.showLoadProgress(startProgress + progressSpan);
		} catch (Exception e) {
		}
		return frames;		
	}
	
	public static final Image loadFrame(int frameID) {
		if (!spritesLoaded || frameID >= spriteCount || currentSet == -1) return null;
		
		int offset, endIndex;
		
		Image sprite = null;
		try {
			// the offset table follows the sprite count; the last sprite runs to the end of the data
			frameID++;
			offset = readInt(spriteData, frameID << 2);
			
			// For the last sprite, its length comes from bytesRead rather than from a next offset.
			if (frameID == spriteCount) {
				endIndex = bytesRead - offset;
			} else {
				endIndex = readInt(spriteData, (frameID + 1) << 2) - offset;
			}
			sprite = Image.createImage(spriteData, offset, endIndex);
		} catch (Exception e) {
		}
		return sprite;
	}	

	private final static String[] spriteSetNames = new String[] {"attract", "coffeebreak", "game", "maze"};
	/**
	 * These sizes are matched by index to spriteSetNames, so the two arrays must stay the same
	 * length and order.
	 */
	private final static int[] spriteSetSizes = new int[] {30000, 20000, 40000, 20000};
	
	public static int frameRate;
	
	public static String helpSections[][] = new String[][] {{"Chomp on PAC-Dots and avoid the pesky ghosts with the retro queen of the arcades in the mobile version of the classic arcade game, Ms. PAC-MAN!<BR>", "<BR>"}, {"Guide Ms. PAC-MAN through the maze and chomp all the PAC-Dots and Power Pellets to clear each maze. Avoid the pesky ghosts!<BR>", "<BR>"}, {"Chomp a Power Pellet to momentarily turn the ghosts blue. When they're blue you can eat them for bonus points. ", "Gobble up the fruit for extra bonus points. ", "Get an extra life when you reach 10,000 points.<BR>", "<BR>", "<C>GAME MODES:<BR><BR>", "Original: Just like the arcade version.<BR><BR>", "Normal: Tuned for handset play, a little slower.<BR><BR>", "Easy: The easiest difficulty level, plus you get 2 extra lives.<BR>", "<BR>", "<BR>"}, {"<C>MOVEMENT:<BR><BR>", "Up: [Up]<BR>", "Down: [Down]<BR>", "Left: [Left]<BR>", "Right: [Right]<BR>", "<BR>", "<C>SOUND ON/OFF:<BR><BR>", "Press the [*] key to toggle game sounds ON/OFF. ", "A little music note icon will appear when sound is ON. ", "If the sound ON icon appears but you cannot hear sounds, check your phone's sound settings.<BR>", "<BR>", "<C>VIBRATION ON/OFF:<BR><BR>", "Press the [#] key to toggle vibration ON/OFF. ", "A small phone icon with \"shake\" lines will appear when vibration is ON. ", "If the icon appears and you feel no vibration after playing a complete game, check your phone's vibration settings. ", "<BR><BR>"}, {"In the early rounds, Ms. PAC-MAN moves through the tunnels much faster than the ghosts, so use this speed to run away when a ghost is hot on your tail. <BR><BR>", "Try turning slightly before you reach the next maze intersection. <BR><BR>", "Visit www.examplesoft.example for more hints and tips.<BR>", "<BR>"}, {"For more information about this and other games by Examplesoft, please visit www.examplesoft.example.<BR><BR>", "For game-play related support inquiries please contact support-ws@examplesoft.example.<BR><BR>", "MS. PAC-MAN\u00ae \u00a91980, 1982, 2007 Examplesoft<BR>", "<BR>", "Version 2.1.0", "<BR><BR>"}};
}
