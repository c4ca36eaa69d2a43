/*
 * Runs the game's lifecycle: startApp first asks VservManager to show a start ad, and once
 * VservManager.startMainApp is true it shows a splash screen whose completion leads to MainMenu.
 * StartTheGame builds the forms, commands, canvas and sounds on its first call and shows the Rally
 * form. From then on commandAction routes every command among rallyForm, gameCanvas, optionsScreen
 * and helpForm, and switches between the looping menu and game music players. pauseApp silences
 * the music only after the main app has started.
 */
package race;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.OptionsScreen;
import unnamed.Settings;

public class MotorBikeGameMIDlet extends MIDlet implements CommandListener {
	/**
	 * Set only inside StartTheGame; commandAction can rely on it because the command listeners are
	 * attached in that same block.
	 */
	private Display display;
	private SplashScreen splashScreen;
	private GameCanvas gameCanvas;
	private OptionsScreen optionsScreen;
	private Form rallyForm;
	private Form helpForm;
	private Command exitCommand;
	private Command optionsCommand;
	private Command newGameCommand;
	private Command backCommand;
	private Command continueCommand;
	private Command restartCommand;
	private Command helpCommand;
	private Command moreGamesCommand;
	/**
	 * The thread built in StartTheGame is not started there; the new-game command replaces it with
	 * a fresh thread when the canvas reports it is stopped.
	 */
	private Thread gameThread;
	private Player menuPlayer;
	private Player gamePlayer;

	/**
	 * Replaced by showMenu on each call; the Exit command shows it again.
	 */
	public MainMenu tmenu;
	
	/**
	 * Only persists settings; MainMenu's Exit entry calls it before showing the end ad.
	 */
	protected void destroyApp(boolean unconditional) {
		Settings.save();
	}
	
	protected void pauseMainApp() {
		stopMusic();
	}

	protected void startMainApp() {
		splashScreen = new SplashScreen(this);
		Display.getDisplay(this).setCurrent(splashScreen);
	}

	public void showMenu(){
		tmenu = new MainMenu(this);
		Display.getDisplay(this).setCurrent(tmenu);
	}
	
	public void splashScreenDone(){
		showMenu();
	}

	/**
	 * rallyForm being null marks the first call, when the whole game UI is built; every call then
	 * shows rallyForm.
	 */
	public void StartTheGame(){

			if (rallyForm == null) {

				// Settings are loaded before OptionsScreen and GameCanvas are created, and
				// loadSounds starts the menu track straight away.
				Settings.load();
				loadSounds();
				helpForm = new Form("Help");
				helpForm.append("Oynama:\n\nOynamak icin yon tuslarini kullanin\n\n    YUKARi Hizlanma\n    ASAGI Yavaslama\n    SAG/SOL Direksiyon\n\n\n" +
						"Ip Uclari\n\n    1 Yavaslamamak icin su birikintilerinden kacin\n    2 Yukari tusuna surekli basarsaniz\n      en yuksek hiza ulasabilirsiniz\n\n" +
						"    3 Rakibiniz ile carpisirsaniz ikinizin de hizi alalir.\n\n    4 Normal seviye ve uzerinde \n rakibiniz hizlanmaniza engel olacaktir,\n\n" +
						"Copyright (c) 2011 Example Studio");
				display = Display.getDisplay(this);
				gameCanvas = new GameCanvas();

				optionsScreen = new OptionsScreen();
				rallyForm = new Form("Rally");
				exitCommand = new Command("Exit", Command.EXIT, 0);
				optionsCommand = new Command("Options", Command.ITEM, 1);
				backCommand = new Command("Back", Command.BACK, 0);
				restartCommand = new Command("Start Again", Command.ITEM, 1);
				newGameCommand = new Command("New Game", Command.ITEM, 1);
				continueCommand = new Command("Continue", Command.ITEM, 1);
				helpCommand = new Command("Help", Command.ITEM, 1);
				moreGamesCommand = new Command("More Games", Command.ITEM, 1);
				gameThread = new Thread(gameCanvas);

				// This MIDlet is the single listener for all four screens, so commandAction tells
				// them apart by the command and the displayable.
				rallyForm.setCommandListener(this);
				gameCanvas.setCommandListener(this);
				optionsScreen.setCommandListener(this);
				helpForm.setCommandListener(this);
				rallyForm.addCommand(exitCommand);
				rallyForm.addCommand(newGameCommand);
				rallyForm.addCommand(optionsCommand);
				rallyForm.addCommand(helpCommand);
				rallyForm.addCommand(moreGamesCommand);
				optionsScreen.addCommand(backCommand);
				helpForm.addCommand(backCommand);
				gameCanvas.addCommand(backCommand);
				gameCanvas.addCommand(continueCommand);
				gameCanvas.addCommand(restartCommand);
				gameCanvas.addCommand(optionsCommand);

			}
			display.setCurrent(rallyForm);

	}
	
	/**
	 * The menu track starts at once and loops endlessly (loop count -1); the game track is only
	 * prefetched and waits for switchToGameMusic. Any failure is only printed, leaving that player
	 * field unset, and the music calls then skip it.
	 */
	private void loadSounds() {
		InputStream istr =  getClass().getResourceAsStream("/sounds/menuSound.mid");
		try {
			menuPlayer = Manager.createPlayer(istr, "audio/midi");
			menuPlayer.prefetch();
			menuPlayer.setLoopCount(-1);
			menuPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		InputStream istr2 =  getClass().getResourceAsStream("/sounds/gameSound.WAV");
		try {
			gamePlayer = Manager.createPlayer(istr2, "audio/x-wav");
			gamePlayer.prefetch();
			gamePlayer.setLoopCount(-1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void commandAction(Command command, Displayable displayable) {
		// Every command from the game canvas runs gameCanvas.pause() before it is dispatched.
		if (displayable == gameCanvas) {
			gameCanvas.pause();
		}

		// Options, help and the plain back path switch to menu music; new game, restart, continue
		// and back-to-game switch to game music.
		if (command == optionsCommand) {
			switchToMenuMusic();
			optionsScreen.showLevel();
			display.setCurrent(optionsScreen);
			return;
		}
		if (command == newGameCommand) {
			switchToGameMusic();
			gameCanvas.setLevel(optionsScreen.getLevel());
			gameCanvas.newRace();

			// A new thread is created and started only when gameCanvas.isStopped() is true.
			if (gameCanvas.isStopped()) {
				// The fresh thread runs gameCanvas as its Runnable; a canvas that is not stopped
				// keeps the thread it already has.
				gameThread = new Thread(gameCanvas);
				gameThread.start();
			}

			display.setCurrent(gameCanvas);
			return;
		}

		if (command == restartCommand) {

			try {
				// MMAPI treats a negative media time as zero, so this rewinds the game track
				// before switchToGameMusic starts it.
				if (gamePlayer != null) gamePlayer.setMediaTime(-1);
			} catch (MediaException e) {
				e.printStackTrace();
			}
			switchToGameMusic();

			gameCanvas.setLevel(optionsScreen.getLevel());
			gameCanvas.newRace();
			gameCanvas.resume();
			try {
				if (gamePlayer != null) gamePlayer.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			return;
		}
		if (command == backCommand) {
			// Back returns to the game only from the options screen and only while gameCanvas.isStopped()
			// is false; every other Back goes to rallyForm with menu music.
			if (!gameCanvas.isStopped() && displayable == optionsScreen) {
				switchToGameMusic();
				display.setCurrent(gameCanvas);
				return;
			}
			switchToMenuMusic();
			display.setCurrent(rallyForm);
			return;
		}
		// Exit leaves the MIDlet running: it silences both players and shows tmenu, the MainMenu
		// built by showMenu.
		if (command == exitCommand) {
			stopMusic();
			Display.getDisplay(this).setCurrent(tmenu);
			return;
		}

		if (command == continueCommand) {
			switchToGameMusic();
			gameCanvas.resume();
			return;
		}
		if (command == helpCommand) {
			switchToMenuMusic();
			display.setCurrent(helpForm);
			return;
		}
		// Opens the same page as MainMenu's More Games entry; a failed request is only printed.
		if (command == moreGamesCommand) {
			try {
				platformRequest(MainMenu.moreGamesUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Stop and start share one try block, so a MediaException from stopping the menu track skips
	 * starting the game track.
	 */
	private void switchToGameMusic() {
		try {
			if (menuPlayer != null) menuPlayer.stop();
			if (gamePlayer != null) gamePlayer.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	private void switchToMenuMusic() {
		try {
			if (gamePlayer != null) gamePlayer.stop();
			if (menuPlayer != null) menuPlayer.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null checks cover players that loadSounds could not create and calls made before
	 * StartTheGame has loaded any sound.
	 */
	private void stopMusic() {
		try {
			if (gamePlayer != null) gamePlayer.stop();
			if (menuPlayer != null) menuPlayer.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Until VservManager.startMainApp is true, startMainApp has not run and no music has been
	 * loaded, so pausing does nothing.
	 */
	protected void pauseApp() {
		if (VservManager.startMainApp == false) {
			return;
		}
		pauseMainApp();
	}

    public void constructorMainApp(){

    }

	/**
	 * Static so that further startApp calls while the start ad is pending return without building
	 * a second request.
	 */
	static boolean isStartInstanceRunning = false;
	static Hashtable configHashTable;



	/**
	 * While VservManager.startMainApp is false, the first call builds the start-ad configuration
	 * and passes this MIDlet to showAtStart; once it is true, every call shows a new splash screen
	 * instead.
	 */
	protected void startApp() {
		if (VservManager.startMainApp) {
			startMainApp();
			return;
		}
		// the start ad is requested only once
		if (isStartInstanceRunning) {
			return;
		}
		isStartInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		new VservManager(this, configHashTable).showAtStart();
	}
}
