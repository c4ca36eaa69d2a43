package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Saved settings: the level (0 Easy, 1 Normal, 2 Hard) in the first record of a RecordStore.
 */
public final class Settings {

	private static final String STORE = "rallySettings";

	/** The level in force; -1 until load() has run, so that save() keeps what is saved. */
	static int level = -1;

	/** Reads the saved level; Normal where nothing is saved. */
	public static void load() {
		level = 1;
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, false);
			level = rs.getRecord(1)[0];
			rs.closeRecordStore();
		} catch (Exception e) {
			// no store yet: nothing saved
		}
	}

	/** Writes the level in force. */
	public static void save() {
		if (level < 0) {
			return;
		}
		byte[] data = { (byte) level };
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, 1);
			} else {
				rs.setRecord(1, data, 0, 1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
