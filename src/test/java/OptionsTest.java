/*
 * Saves one set of options: sound on, vibration off and game mode 0. It then overwrites each field
 * with a different value and loads. Each assertion passes only if the record store gives back the
 * saved value, because a load that changed nothing would leave the overwritten ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void theOptionsAreKeptInTheRecordStore() throws Exception {
        Phone.bootStopped();
        SystemData.soundEngine.setSoundEnabled(true);
        SystemData.soundEngine.setVibrationEnabled(false);
        SystemData.gameMode = 0;
        SystemData.dataStorage.save();
        SystemData.soundOn = false;
        SystemData.vibrationEnabled = true;
        SystemData.gameMode = 2;
        SystemData.dataStorage.load();
        assertTrue(SystemData.soundOn);
        assertFalse(SystemData.vibrationEnabled);
        assertEquals(0, SystemData.gameMode);
    }
}
