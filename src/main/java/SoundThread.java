/**
 * Starts the SoundEngine clip held in currentSound, dropping any exception.
 */
public class SoundThread implements Runnable
{
    public void run()
    {
	try {
	    SystemData.soundEngine
		    .startSound(SystemData.soundEngine.currentSound);
	} catch (Exception localException) {
	}
    }
}
