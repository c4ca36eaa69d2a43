/*
 * Plays the game in MicroEmulator's headless mode: start() boots it once, and each test picks up
 * the screen the previous one left, so the name order is part of each test's precondition. The
 * a-tests walk the main menu and the Rally, Options and Help forms, the b-tests set GameCanvas
 * fields directly on a paused race and check the step rules, and the c-tests cover race commands,
 * sound players, pause and restart, exit and the saved level. Input goes through the emulator's
 * display access, private MIDlet fields are read by reflection, and waitFor polls for every change
 * that another thread makes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import race.MotorBikeGameMIDlet;

/**
 * The game started once in MicroEmulator's headless mode and played through its display, as the
 * phone does, one job after another in the order of the names; the race rules run on the game's
 * own canvas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RallyTest {

	/**
	 * Shared by all tests; canvas is captured in a08 and reused by every later race test.
	 */
	static MotorBikeGameMIDlet midlet;
	static DisplayAccess phone;
	static GameCanvas canvas;

	@BeforeClass
	public static void start() {
		// Reads the current MIDlet and its display access right after Headless.main returns.
		if (midlet == null) {
			Headless.main(new String[] { "--appclassloader", "system", "race.MotorBikeGameMIDlet" });
			midlet = (MotorBikeGameMIDlet) MIDletBridge.getCurrentMIDlet();
			phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
		}
	}

	static void waitFor(BooleanSupplier condition) {
		// Gives up after 5000 ms; the condition is checked before the deadline, so a condition
		// that is already true never times out.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {}
		}
	}

	static Displayable shown() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static void waitForForm(String title) {
		waitFor(() -> shown() instanceof Form && title.equals(shown().getTitle()));
	}

	static void key(int gameAction) {
		// Key codes come from the main menu canvas; the key is pressed and then released, so
		// nothing stays held.
		int code = midlet.tmenu.getKeyCode(gameAction);
		phone.keyPressed(code);
		phone.keyReleased(code);
	}

	static Command find(String label) {
		// Returns the first command on the current screen with this exact label, or null when
		// there is none.
		for (Object ui : phone.getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				return c;
			}
		}
		return null;
	}

	static void command(String label) {
		phone.commandAction(find(label), shown());
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField sees only fields declared on the owner's own runtime class, not
			// inherited ones; any reflection failure fails the test.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static boolean playing(String player) {
		return ((Player) field(midlet, player)).getState() == Player.STARTED;
	}

	static boolean menuSelection(int item) {
		// The int is boxed to an Integer, so this matches only when the menu's selected field
		// holds an Integer.
		return field(midlet.tmenu, "selected").equals(item);
	}

	/** What the phone is asked to open while the job runs. */
	static String urlRequested(Runnable job) {
		// System.out is swapped for a buffer until a line with "URL" appears; the finally block
		// restores it even when waitFor times out.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			job.run();
			waitFor(() -> seen.toString().contains("URL"));
		} finally {
			System.setOut(out);
		}
		return seen.toString();
	}

	@Test
	public void a01_startShowsSplashThenMainMenu() {
		// Set by the stub's showAtStart, so the MIDlet's start ran through it.
		assertTrue(race.VservManager.startMainApp);
		waitFor(() -> shown() instanceof race.SplashScreen);
		waitFor(() -> shown() == midlet.tmenu && midlet.tmenu != null);
	}

	@Test
	public void a02_mainMenuSelectionWrapsBothWays() {
		// The selection starts at 0, UP goes to the last index, 2, and DOWN from 2 goes back to 0.
		key(Canvas.UP);
		waitFor(() -> menuSelection(2));
		key(Canvas.DOWN);
		waitFor(() -> menuSelection(0));
	}

	@Test
	public void a03_mainMenuMoreGamesOpensTheGamesUrl() {
		key(Canvas.DOWN);
		waitFor(() -> menuSelection(1));
		assertTrue(urlRequested(() -> key(Canvas.FIRE)).contains(race.MainMenu.moreGamesUrl));
		// Returns the selection to 0, so a04's FIRE picks the first entry.
		key(Canvas.UP);
		waitFor(() -> menuSelection(0));
	}

	@Test
	public void a04_startGameShowsRallyFormWithMenuMusic() {
		key(Canvas.FIRE);
		waitForForm("Rally");
		for (String label : new String[] { "Exit", "New Game", "Options", "Help", "More Games" }) {
			assertNotNull(label, find(label));
		}
		assertTrue(playing("menuPlayer"));
	}

	@Test
	public void a05_rallyFormMoreGamesOpensTheGamesUrl() {
		assertTrue(urlRequested(() -> command("More Games")).contains(race.MainMenu.moreGamesUrl));
	}

	static int levelShown() {
		return ((ChoiceGroup) ((Form) shown()).get(0)).getSelectedIndex();
	}

	static void openOptions() {
		command("Options");
		waitForForm("Options");
	}

	@Test
	public void a06_optionsKeepsTheChosenLevelAndBackShowsRallyForm() {
		openOptions();
		// Normal, load()'s value when nothing is saved; DOWN then FIRE picks Hard, which
		// itemStateChanged writes to Settings.level, and showLevel shows it again on reopening.
		assertEquals(1, levelShown());
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		waitFor(() -> levelShown() == 2);
		command("Back");
		waitForForm("Rally");
		openOptions();
		assertEquals(2, levelShown());
		command("Back");
		waitForForm("Rally");
	}

	@Test
	public void a07_helpShowsHelpAndBackShowsRallyForm() {
		command("Help");
		waitForForm("Help");
		command("Back");
		waitForForm("Rally");
	}

	@Test
	public void a08_newGameRacesAtTheChosenLevelAndStopsTheMenuMusic() {
		command("New Game");
		waitFor(() -> shown() instanceof GameCanvas);
		canvas = (GameCanvas) shown();
		// Hard, as chosen in a06.
		assertEquals(2, canvas.level);
		assertFalse(playing("menuPlayer"));
		waitFor(() -> !canvas.isStopped());
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {}
	}

	/** A fresh race at the level, paused, without puddles before the finish and with no key held. */
	static void fresh(int level) {
		// Pausing and then sleeping longer than one 50 ms step lets a running step finish before
		// fields change; newRace clears paused, so both steps come again. Clearing keys afterwards
		// drops any bit set in between, and puddles past FINISH stay out of the way.
		canvas.pause();
		sleep(70);
		canvas.setLevel(level);
		canvas.newRace();
		canvas.pause();
		sleep(70);
		canvas.keys = 0;
		for (int i = 0; i < canvas.puddleY.length; i++) {
			canvas.puddleY[i] = GameCanvas.FINISH + 100;
		}
	}

	/** Holds the key on the phone, and none other. */
	static void hold(int gameAction) {
		// keyPressed only ORs in a bit and no release follows, so clearing keys first is what
		// leaves this the only key held.
		canvas.keys = 0;
		phone.keyPressed(canvas.getKeyCode(gameAction));
	}

	@Test
	public void b01_upSpeedsUpToTopDownSlowsAndSteeringStaysOnTheRoad() {
		fresh(0);
		// Puts the opponent at 3000, far beyond NEAR and touching range.
		canvas.opponentY = 3000;
		hold(Canvas.UP);
		canvas.resume();
		// From 0 the speed rises by 1 a step, so it reaches 12 after 12 steps; the check 150 ms
		// later shows the cap holds.
		waitFor(() -> canvas.playerSpeed == GameCanvas.TOP_SPEED);
		sleep(150);
		assertEquals(GameCanvas.TOP_SPEED, canvas.playerSpeed);
		hold(Canvas.DOWN);
		waitFor(() -> canvas.playerSpeed < GameCanvas.TOP_SPEED - 1);
		hold(Canvas.LEFT);
		// From 20, steps of 3 give 17, 14, ..., 2, then max() clamps to 0.
		waitFor(() -> canvas.playerX == 0);
		sleep(100);
		assertEquals(0, canvas.playerX);
		hold(Canvas.RIGHT);
		// From 0, steps of 3 reach 87, then min() clamps to ROAD - BIKE_W = 88.
		waitFor(() -> canvas.playerX == GameCanvas.ROAD - GameCanvas.BIKE_W);
		sleep(100);
		assertEquals(GameCanvas.ROAD - GameCanvas.BIKE_W, canvas.playerX);
	}

	@Test
	public void b02_aPuddleInThePathCutsTheSpeedOneBesideItDoesNot() {
		fresh(0);
		canvas.opponentY = 3000;
		canvas.playerSpeed = GameCanvas.TOP_SPEED;
		// Puddle 0 starts at x 32, exactly the bike's right edge 20 + 12, so puddleX < playerX +
		// BIKE_W is false; puddle 1 at x 20 overlaps.
		canvas.puddleX[0] = canvas.playerX + GameCanvas.BIKE_W;
		canvas.puddleY[0] = 100;
		canvas.puddleX[1] = canvas.playerX;
		canvas.puddleY[1] = 300;
		canvas.resume();
		waitFor(() -> canvas.playerY > 150);
		assertEquals(GameCanvas.TOP_SPEED, canvas.playerSpeed);
		waitFor(() -> canvas.playerY > 350);
		assertEquals(GameCanvas.SLOW_SPEED, canvas.playerSpeed);
	}

	@Test
	public void b03_touchingSlowsBothBikes() {
		fresh(0);
		// Same lane, opponent 40 ahead at 8 against 12: the gap shrinks by 4 a step (36, 32, 28,
		// 24, 20), and at 20 < BIKE_L they touch and both speeds halve, the player's to 6.
		canvas.playerX = canvas.opponentX = 40;
		canvas.opponentY = 40;
		canvas.playerSpeed = GameCanvas.TOP_SPEED;
		canvas.opponentSpeed = 8;
		canvas.resume();
		waitFor(() -> canvas.touching);
		canvas.pause();
		assertEquals(GameCanvas.TOP_SPEED / 2, canvas.playerSpeed);
		// Only below 8: the opponent regains 1 a step toward 8, and a step may run before the
		// pause takes hold.
		assertTrue(canvas.opponentSpeed < 8);
	}

	@Test
	public void b04_onNormalTheOpponentBlocksAPlayerCloseBehindOnEasyNot() {
		fresh(0);
		canvas.opponentX = canvas.playerX + GameCanvas.BIKE_W;
		canvas.opponentY = 50;
		hold(Canvas.UP);
		canvas.resume();
		waitFor(() -> canvas.playerY > canvas.opponentY);
		// On Easy the opponent never steers, so its x is unchanged after the player passes.
		assertEquals(canvas.playerX + GameCanvas.BIKE_W, canvas.opponentX);

		fresh(1);
		canvas.opponentX = canvas.playerX + GameCanvas.BIKE_W;
		canvas.opponentY = 50;
		canvas.playerSpeed = GameCanvas.TOP_SPEED;
		hold(Canvas.UP);
		canvas.resume();
		// On Normal the opponent steers at most 2 a step, 32, 30, ..., 20, and after the first
		// step the gap is under BIKE_W, so the player's speed is cut to the opponent's, which
		// climbs to 10.
		waitFor(() -> canvas.opponentX == canvas.playerX && canvas.opponentSpeed == GameCanvas.OPPONENT_SPEED[1]);
		sleep(100);
		assertEquals(canvas.opponentSpeed, canvas.playerSpeed);
		assertTrue(canvas.playerY < canvas.opponentY);
	}

	@Test
	public void b05_theFirstAcrossTheFinishWinsThenNothingMoves() {
		fresh(0);
		// Two steps at 12 give 5992 then 6004, past FINISH, with the opponent behind, so the
		// player wins; opponentY then stays fixed because the loop skips moves once over.
		canvas.playerY = GameCanvas.FINISH - 20;
		canvas.playerSpeed = GameCanvas.TOP_SPEED;
		canvas.resume();
		waitFor(() -> canvas.over);
		assertTrue(canvas.won);
		int at = canvas.opponentY;
		sleep(150);
		assertEquals(at, canvas.opponentY);

		fresh(0);
		// The player, with no key held, stays at 0; the opponent accelerates 1, 2, ... and passes
		// 20 after 6 steps, so won is false.
		canvas.opponentY = GameCanvas.FINISH - 20;
		canvas.resume();
		waitFor(() -> canvas.over);
		assertFalse(canvas.won);
	}

	@Test
	public void c01_raceCommandsPauseResumeRestartAndOptions() {
		// Options pauses the race and plays menu music; Back returns to the still paused race and
		// stops that music; Start Again resets the race to playerY 0.
		openOptions();
		assertTrue(canvas.paused);
		assertTrue(playing("menuPlayer"));
		command("Back");
		waitFor(() -> shown() == canvas);
		assertFalse(playing("menuPlayer"));
		assertTrue(canvas.paused);
		command("Continue");
		waitFor(() -> !canvas.paused);
		command("Start Again");
		waitFor(() -> !canvas.over && canvas.playerY == 0);
		assertFalse(playing("menuPlayer"));
		command("Back");
		waitForForm("Rally");
		assertTrue(canvas.paused);
		assertTrue(playing("menuPlayer"));
	}

	/** A sound player that failed to load stays unset; the commands go on without it. */
	@Test
	public void c02_theCommandsWorkWhenTheSoundFailedToLoad() throws Exception {
		Field menu = MotorBikeGameMIDlet.class.getDeclaredField("menuPlayer");
		Field game = MotorBikeGameMIDlet.class.getDeclaredField("gamePlayer");
		menu.setAccessible(true);
		game.setAccessible(true);
		Object menuPlayer = menu.get(midlet), gamePlayer = game.get(midlet);
		// Both players are nulled and then restored in finally, so later tests find them again.
		menu.set(midlet, null);
		game.set(midlet, null);
		try {
			command("New Game");
			waitFor(() -> shown() == canvas);
			command("Start Again");
			openOptions();
			command("Back");
			waitFor(() -> shown() == canvas);
			command("Back");
			waitForForm("Rally");
			command("Exit");
			waitFor(() -> shown() == midlet.tmenu);
			// FIRE works here because the menu selection was left at 0 in a03.
			key(Canvas.FIRE);
			waitForForm("Rally");
		} finally {
			menu.set(midlet, menuPlayer);
			game.set(midlet, gamePlayer);
		}
	}

	@Test
	public void c03_rallyFormExitStopsTheMusicAndShowsTheMainMenu() {
		command("Exit");
		waitFor(() -> shown() == midlet.tmenu);
		assertFalse(playing("menuPlayer") || playing("gamePlayer"));
	}

	@Test
	public void c04_pausingStopsTheMusicAndStartingAgainShowsSplashThenMenu() {
		key(Canvas.FIRE);
		waitForForm("Rally");
		command("New Game");
		waitFor(() -> shown() == canvas);
		openOptions();
		assertTrue(playing("menuPlayer"));
		// pauseApp must stop both players; startApp then shows the splash and a new main menu
		// object, checked by identity against the old one.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertFalse(playing("menuPlayer") || playing("gamePlayer"));
		Displayable menu = midlet.tmenu;
		try {
			MIDletBridge.getMIDletAccess().startApp();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		waitFor(() -> shown() instanceof race.SplashScreen);
		waitFor(() -> shown() == midlet.tmenu && menu != midlet.tmenu);
	}

	@Test
	public void c05_mainMenuExitSavesAndEndsTheMidlet() {
		// UP from 0 selects index 2, the menu's Exit entry; the test waits until the emulator's
		// current MIDlet is another one.
		key(Canvas.UP);
		key(Canvas.FIRE);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	/** A new start of the game reads the store that the exit wrote, into a fresh level. */
	@Test
	public void c06_theLevelIsInForceAfterTheGameStartsAnew() {
		// Setting -1 first means the asserted 2 can come only from the store; load() sets 1
		// whenever no record is read.
		Settings.level = -1;
		Settings.load();
		assertEquals(2, Settings.level);
	}
}
