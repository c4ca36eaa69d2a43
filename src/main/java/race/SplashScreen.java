package race;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splash canvas: the game's name on a plain background for about two seconds, then the
 * MIDlet's splashScreenDone, once.
 */
public final class SplashScreen extends Canvas implements Runnable {

	private MotorBikeGameMIDlet midlet;

	public SplashScreen(MotorBikeGameMIDlet mobileAppMidlet) {
		setFullScreenMode(true);
		midlet = mobileAppMidlet;
		new Thread(this).start();
	}

	protected final void paint(Graphics g) {
		g.setColor(0x000080);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.drawString("Rally", getWidth() / 2, getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
	}

	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {}
		midlet.splashScreenDone();
	}
}
