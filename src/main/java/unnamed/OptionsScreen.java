package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Options screen: the level, Easy, Normal or Hard. A choice is in force at once (Settings.level).
 */
public final class OptionsScreen extends Form implements ItemStateListener {

	private ChoiceGroup levels;

	public OptionsScreen() {
		super("Options");
		levels = new ChoiceGroup("Level", Choice.EXCLUSIVE, new String[] { "Easy", "Normal", "Hard" }, null);
		append(levels);
		setItemStateListener(this);
	}

	/** The level in force: 0 Easy, 1 Normal, 2 Hard. */
	public int getLevel() {
		return Settings.level;
	}

	/** Shows the level in force; run before the screen is shown. */
	public void showLevel() {
		levels.setSelectedIndex(Settings.level, true);
	}

	public void itemStateChanged(Item item) {
		Settings.level = levels.getSelectedIndex();
	}
}
