/*
 * Persists the game's settings and three high scores in record 1 of the "MsPacman" record store,
 * moving values between static SystemData fields and a 128-byte big-endian record. load restores
 * them; on a store with no records it writes defaults first. save writes the current values back,
 * adding record 1 if none exists. Every step swallows its exceptions, so a failed read leaves the
 * fields not yet read unchanged.
 */
import javax.microedition.rms.RecordStore;

public class DataStorage {

	public void load() {
		RecordStore recordStore = null;
		try {
			// Opening with create set to true makes an empty store on first run, which the else
			// branch then fills.
			recordStore = RecordStore.openRecordStore("MsPacman", true);
			if (recordStore.getNumRecords() > 0) {
				// Only record 1 is read; RecordStore ids start at 1, so that is the first record
				// added.
				applyRecord(recordStore.getRecord(1));
			} else {
				resetDefaults();
				byte[] data = serialize();
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (Exception e2) {
		}
		// Closing sits outside the first try so it is attempted even after a failed read; if
		// opening failed, recordStore is still null and the resulting exception is swallowed here.
		try {
			recordStore.closeRecordStore();
		} catch (Exception e2) {
		}
		recordStore = null;
	}

	public void save() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("MsPacman", true);
			byte[] data = serialize();
			// An empty store gets the record added, which gives it id 1; otherwise record 1 is
			// overwritten in place.
			if (recordStore.getNumRecords() <= 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e2) {
		}
		try {
			recordStore.closeRecordStore();
		} catch (Exception e2) {
		}
		recordStore = null;
	}

	private void applyRecord(byte[] data) {
		// A record too short for all fields throws part way; the exception is swallowed, so fields
		// already read keep their new values and the rest keep what they had.
		try {
			// Byte 0 is skipped, matching serialize, which leaves it zero.
			int pos = 1;
			if (data[pos++] != 0) {
				SystemData.soundOn = true;
			} else {
				SystemData.soundOn = false;
			}
			if (data[pos++] != 0) {
				SystemData.vibrationEnabled = true;
			} else {
				SystemData.vibrationEnabled = false;
			}
			// Each int is four bytes, high byte first; masking after each shift drops the sign
			// extension of Java's signed bytes. Example: 1000 is stored 00 00 03 E8; E8 reads as
			// -24, -24 & 0xFF gives 232, plus 3 << 8 = 768, so 1000.
			SystemData.originalHighScore = ((data[pos++] << 24) & 0xFF000000)
									| (((data[pos++] << 16) & 0xFF0000))
									| (((data[pos++] << 8) & 0xFF00))
									| ((data[pos++]) & 0xFF);
			SystemData.normalHighScore = ((data[pos++] << 24) & 0xFF000000)
									| (((data[pos++] << 16) & 0xFF0000))
									| (((data[pos++] << 8) & 0xFF00))
									| ((data[pos++]) & 0xFF);
			SystemData.easyHighScore = ((data[pos++] << 24) & 0xFF000000)
									| (((data[pos++] << 16) & 0xFF0000))
									| (((data[pos++] << 8) & 0xFF00))
									| ((data[pos++]) & 0xFF);
			SystemData.cursorY = (short) ((data[pos++] << 8) & 0xFF00 | (data[pos++] & 0xFF));
			SystemData.gameMode = (byte) (data[pos++] & 0xFF);
			SystemData.frameRate = ((data[pos++] << 24) & 0xFF000000)
									| (((data[pos++] << 16) & 0xFF0000))
									| (((data[pos++] << 8) & 0xFF00))
									| ((data[pos++]) & 0xFF);
		} catch (Exception e) {
		}
	}

	/**
	 * Layout: 1 sound, 2 vibration, 3..6 originalHighScore, 7..10 normalHighScore, 11..14
	 * easyHighScore, 15..16 cursorY, 17 gameMode, 18..21 frameRate; bytes 22..127 stay zero.
	 */
	public static byte[] serialize() {
		// The array is 128 bytes however few are filled; a high score of 1000 comes out as the
		// four bytes 00 00 03 E8.
		byte[] record = new byte[128];
		int pos = 1;
		if (SystemData.soundOn) {
			record[pos++] = 1;
		} else {
			record[pos++] = 0;
		}
		if (SystemData.vibrationEnabled) {
			record[pos++] = 1;
		} else {
			record[pos++] = 0;
		}
		// Each field is masked, shifted down and truncated to a byte, high byte first.
		record[pos++] = (byte) (0xFF & (SystemData.originalHighScore & 0xFF000000) >>> 24);
		record[pos++] = (byte) (0xFF & (SystemData.originalHighScore & 0xFF0000) >>> 16);
		record[pos++] = (byte) (0xFF & (SystemData.originalHighScore & 0xFF00) >>> 8);
		record[pos++] = (byte) (0xFF & (SystemData.originalHighScore & 0xFF) >>> 0);
		record[pos++] = (byte) (0xFF & (SystemData.normalHighScore & 0xFF000000) >>> 24);
		record[pos++] = (byte) (0xFF & (SystemData.normalHighScore & 0xFF0000) >>> 16);
		record[pos++] = (byte) (0xFF & (SystemData.normalHighScore & 0xFF00) >>> 8);
		record[pos++] = (byte) (0xFF & (SystemData.normalHighScore & 0xFF) >>> 0);
		record[pos++] = (byte) (0xFF & (SystemData.easyHighScore & 0xFF000000) >>> 24);
		record[pos++] = (byte) (0xFF & (SystemData.easyHighScore & 0xFF0000) >>> 16);
		record[pos++] = (byte) (0xFF & (SystemData.easyHighScore & 0xFF00) >>> 8);
		record[pos++] = (byte) (0xFF & (SystemData.easyHighScore & 0xFF) >>> 0);
		record[pos++] = (byte) (0xFF & (SystemData.cursorY & 0xFF00) >>> 8);
		record[pos++] = (byte) (0xFF & (SystemData.cursorY & 0xFF) >>> 0);
		record[pos++] = (byte) (0xFF & SystemData.gameMode);
		record[pos++] = (byte) (0xFF & (SystemData.frameRate & 0xFF000000) >>> 24);
		record[pos++] = (byte) (0xFF & (SystemData.frameRate & 0xFF0000) >>> 16);
		record[pos++] = (byte) (0xFF & (SystemData.frameRate & 0xFF00) >>> 8);
		record[pos++] = (byte) (0xFF & (SystemData.frameRate & 0xFF) >>> 0);
		return record;
	}

	/**
	 * First-run values, set by load only when the store has no records and then written as record
	 * 1.
	 */
	private void resetDefaults() {
		SystemData.soundOn = false;
		SystemData.vibrationEnabled = true;
		SystemData.originalHighScore = 1000;
		SystemData.normalHighScore = 1000;
		SystemData.easyHighScore = 1000;
		SystemData.cursorY = 1;
		SystemData.gameMode = 2;
		SystemData.frameRate = 0;
	}
}
