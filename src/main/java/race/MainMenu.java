/*
 * Draws a three-entry start menu over a background image and moves a red highlight with the up and
 * down keys, wrapping at both ends. Fire on the highlighted entry either starts the game through
 * the MIDlet's StartTheGame, opens the more-games page with platformRequest, or saves settings
 * through destroyApp and shows an end ad with VservManager. paint reads the index that keyPressed
 * changes, and keyPressed asks for a repaint after each key it handles, except the exit path.
 */
package race;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Canvas {

	/**
	 * Loaded once in the constructor from the /menubg.png resource; an IOException there is
	 * swallowed and leaves it null.
	 */
	private Image background;
	/**
	 * Index of the highlighted entry, kept within 0..items.length-1 by the wraparound in
	 * keyPressed.
	 */
	private int selected;
	private MotorBikeGameMIDlet midlet;
	private String[] items;
	private String label;
	private final Font font;

	private int labelX;
	private int labelY;
	/**
	 * Public and static so the More Games command in MotorBikeGameMIDlet opens the same page.
	 */
	public static String moreGamesUrl = "http://rally.example";

	static Hashtable configHashTable;

	public MainMenu(MotorBikeGameMIDlet mobileAppMidlet) {
		setFullScreenMode(true);

		selected = 0;
		items = new String[3];
		midlet = mobileAppMidlet;
		try {
			background = Image.createImage("/menubg.png");
		} catch (IOException e) {}
		items[0] = "Start Game";
		items[1] = "More Games";
		items[2] = "Exit";
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	}

	protected final void paint(Graphics g) {

		g.drawImage(background,0,0,0);
		g.setColor(0xffffff);

		g.setFont(font);

		for (int i = 0; i < items.length; i++)
		{
			// The selected entry is drawn red and all others white, so the colour is set anew for
			// each entry.
			if (i == selected)
			{
				g.setColor(0xff0000);
			}
			else
			{
				g.setColor(0xffffff);
			}

			label = items[i];
					labelX = 7;
					// Items stack 25 pixels apart from y = 55: 55, 80, 105.
					labelY = (i + 1) * 25 + 30;
			g.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
		}
	}

	  protected final void keyPressed(int keyCode)
	  {
		  // The key code is mapped to a game action, so the menu reacts to whatever keys the
		  // device assigns to UP, DOWN and FIRE.
		  int action = getGameAction(keyCode);

		  switch (action)
		  {
		  	case DOWN:
		  		selected += 1;

		  		// From the last entry, 2 becomes 3, which exceeds 2, so the highlight returns to
		  		// 0.
		  		if (selected > this.items.length - 1) {
		  			this.selected = 0;
		  		}
		  		break;
		  	case UP:
		  		selected -= 1;

		  		// From the first entry, 0 becomes -1, so the highlight jumps to 2.
		  		if (selected < 0) {
		  			this.selected = (this.items.length - 1);
		  		}
		  		break;
		  	case FIRE:
		  		switch (this.selected) {

		  		case 0:
		  			midlet.StartTheGame();
		  			break;

		  		case 1:
		  			try {
						this.midlet.platformRequest("http://rally.example");
					} catch (ConnectionNotFoundException e1) {

					}
		  			break;

		  		// Exit saves settings through destroyApp, then builds the ad configuration and
		  		// calls showAtEnd; it returns early, so no repaint is requested.
		  		case 2:
		  			midlet.destroyApp(true);
		  			configHashTable = new Hashtable();
		  			configHashTable.put("staticAdOnlyOnFailure", "false");
		  			configHashTable.put("zoneId", "YOUR_ZONE_ID");
		  			configHashTable.put("viewMandatory", "true");
		  			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
					configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
					configHashTable.put("staticAdPosition", "0");
					configHashTable.put("staticAdTemplate", "staticAd_end.txt");
					configHashTable.put("showAds", "true");
					VservManager vservManager = new VservManager(midlet, configHashTable);
					vservManager.showAtEnd();

		  			return;

		  		case 3:
		  			try {
						this.midlet.platformRequest("http://link1.example");
					} catch (ConnectionNotFoundException e1) {

					}
		  			break;
		  		case 4:
		  			try {
						this.midlet.platformRequest("http://link2.example");
					} catch (ConnectionNotFoundException e) {

					}
		  			break;
		  		case 5:
		  			try {
						this.midlet.platformRequest("http://link3.example");
					} catch (ConnectionNotFoundException e) {

					}
		  			break;
		  		case 6:
		  			try {
						this.midlet.platformRequest("http://link4.example");
					} catch (ConnectionNotFoundException e) {

					}
		  			break;
		  		case 7:
		  			try {
						this.midlet.platformRequest(moreGamesUrl);
					} catch (ConnectionNotFoundException e) {
					}
			    		break;
				case 8:
			  			midlet.destroyApp(true);
			  			configHashTable = new Hashtable();
			  			configHashTable.put("staticAdOnlyOnFailure", "false");
			  			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			  			configHashTable.put("viewMandatory", "true");
			  			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
						configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
						configHashTable.put("staticAdPosition", "0");
						configHashTable.put("staticAdTemplate", "staticAd_end.txt");
						configHashTable.put("showAds", "true");


						new VservManager(midlet, configHashTable).showAtEnd();
			  			return;

		  		}

		  		break;
		  	default:
		  	}

		    repaint();
	  }
}
