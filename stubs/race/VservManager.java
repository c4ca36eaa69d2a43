package race;

import java.util.Hashtable;

/**
 * Stand-in for the ad SDK, which is not rebuilt here: it shows no ad. showAtStart lets the
 * MIDlet's own start run, showAtEnd ends the MIDlet.
 */
public class VservManager {

	public static boolean startMainApp = false;

	private MotorBikeGameMIDlet midlet;

	public VservManager(MotorBikeGameMIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		midlet.startApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
