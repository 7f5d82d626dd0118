/*
 * Plays short clips packed in the /sounds.dat resource, with one MIDP Player per clip. The
 * constructor reads the resource into a buffer, slices it using a little-endian offset table, and
 * wraps each slice as a Player that reports back to playerUpdate. playSound stops the current
 * clip, stores the new index in currentSound and starts a thread on SystemData.soundThread;
 * SoundThread's run starts the clip named by currentSound. Sound and vibration switches live in
 * SystemData and are saved on change.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundEngine implements PlayerListener
{
    private byte[] soundData;
    private int soundDataLength;
    private final String[] mediaTypes = { "audio/midi", ".mid", ".ott",
	    ".mmf", "audio/mpeg", ".mp3" };
    private String[] soundNames = { "pacBonus", "pacCB1", "pacCB2", "pacCB3",
	    "pacDie", "pacEatFruit", "pacEatGhost", "pacStartGame" };
    private final byte maxSounds = 8;
    public int currentSound = -1;
    private Player[] players = new Player[this.soundNames.length];
    private String playerState = "stopped";
    public Thread playThread = null;

    public SoundEngine()
    {
	loadSoundData();
	for (int i = 0; i < 8; i++) {
	    // Clip i starts at the int stored at byte (i + 1) * 4 and ends where clip i + 1 starts;
	    // the last clip, i = 7, runs to the end of the loaded data. Example: i = 0 reads its start
	    // at byte 4 and its end at byte 8.
	    int offset = readLittleEndianInt(this.soundData, i + 1 << 2);
	    int size;
	    if (i + 1 > 7)
		size = this.soundDataLength - offset;
	    else
		size = readLittleEndianInt(this.soundData, (i + 1 + 1) << 2)
			- offset;
	    try {
		// A slice that fails to copy or to become a Player is skipped and its slot stays null;
		// later calls on it land in the catch blocks.
		byte[] samples = new byte[size];
		System.arraycopy(this.soundData, offset, samples, 0, size);
		ByteArrayInputStream stream = new ByteArrayInputStream(samples);
		// Every clip is created with the first media type, audio/midi.
		this.players[i] = Manager.createPlayer(stream,
			this.mediaTypes[0]);
		this.players[i].addPlayerListener(this);
	    } catch (Exception localException) {
	    }
	}
	this.currentSound = -1;
    }

    private int readLittleEndianInt(byte[] samples, int offset)
    {
	// The byte at offset is least significant. Example: 0x10, 0, 0, 0 reads as 16.
	int size = 0;

	size |= (samples[(offset + 3)] & 0xFF) << 24;
	size |= (samples[(offset + 2)] & 0xFF) << 16;
	size |= (samples[(offset + 1)] & 0xFF) << 8;
	size |= samples[offset] & 0xFF;
	return size;
    }

    /**
     * Loads sound data from resources.
     */
    private final void loadSoundData()
    {
	try {
	    this.soundDataLength = 0;
	    // Only data that fits in 30000 bytes is loaded; reads go on until the stream ends.
	    this.soundData = new byte[30000];
	    int size = 0;
	    // If the resource is absent, the exception is swallowed and soundDataLength stays 0.
	    InputStream inStream = getClass().getResourceAsStream("/sounds.dat");
	    while ((size = inStream.read(this.soundData, this.soundDataLength,
		    this.soundData.length - this.soundDataLength)) > 0)
		this.soundDataLength += size;
	    inStream.close();
	} catch (Exception localException) {
	}
    }

    public void playerUpdate(Player player, String event, Object eventData)
    {
	this.playerState = event;
	// Release the finished player and clear currentSound if it still names that player, so
	// stopSound does not touch it again.
	if (event.equals("endOfMedia")) {
	    try {
		player.stop();
		player.deallocate();
	    } catch (Exception localException) {
	    }
	    if (this.currentSound >= 0 && this.players[this.currentSound] == player)
		this.currentSound = -1;
	}
    }

    public void playSound(int soundIndex)
    {
	if (SystemData.soundOn)
	    try {
		// Returns only for soundIndex -1 while nothing plays; any other index restarts, even the
		// same clip.
		if ((this.currentSound == soundIndex) && (this.currentSound == -1))
		    return;
		stopSound();
		this.currentSound = soundIndex;
		// The new thread reads currentSound when it runs, so the index is set before start;
		// priority 10 is Thread.MAX_PRIORITY.
		this.playThread = new Thread(SystemData.soundThread);
		this.playThread.setPriority(10);
		this.playThread.start();
	    } catch (Exception localException) {
	    }
	else
	    this.currentSound = -1;
    }

    public void startSound(int sound)
    {
	if (SystemData.soundOn) {
	    this.currentSound = sound;
	    try {
		this.players[sound].start();
		this.currentSound = sound;
	    } catch (Exception localException) {
	    }
	} else {
	    this.currentSound = -1;
	}
    }

    public void vibrate()
    {
	if (!SystemData.vibrationEnabled)
	    return;
	else if (SystemData.vibrationEnabled) {
	    // The calling thread then sleeps for the same 500 ms, so it is held until the vibration
	    // ends.
	    Display.getDisplay(SystemData.midlet).vibrate(500);
	}
	try {
	    Thread.sleep(500);
	} catch (Exception localException) {
	}
    }

    public void setSoundEnabled(boolean enabled)
    {
	// Stopping happens before the flag flips so the playing clip is released.
	if (!enabled)
	    stopSound();
	SystemData.soundOn = enabled;
	SystemData.dataStorage.save();
    }

    public void setVibrationEnabled(boolean enabled)
    {
	SystemData.vibrationEnabled = enabled;
	SystemData.dataStorage.save();
    }

    public void stopSound()
    {
	if (this.currentSound != -1)
	    try {
		this.players[this.currentSound].stop();
		this.players[this.currentSound].deallocate();
	    } catch (Exception localException) {
	    }
	this.currentSound = -1;
    }

    public void stopVibration()
    {
	try {
	    if (SystemData.vibrationEnabled)
		Display.getDisplay(SystemData.midlet).vibrate(0);
	} catch (Exception localException) {
	}
    }
}
