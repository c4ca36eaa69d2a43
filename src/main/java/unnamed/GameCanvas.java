package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Race canvas. Along the track a position runs from the start, 0, to FINISH; across it, from the
 * road's left edge, 0, to ROAD. A bike's or puddle's position is its rear left corner.
 */
public final class GameCanvas extends Canvas implements Runnable {

	static final int ROAD = 100;
	static final int FINISH = 6000;
	static final int BIKE_W = 12;
	static final int BIKE_L = 24;
	static final int PUDDLE_W = 24;
	static final int PUDDLE_L = 16;
	/** Player's top speed, and the speed that a puddle cuts it to, in track units a step. */
	static final int TOP_SPEED = 12;
	static final int SLOW_SPEED = 4;
	/** How far behind the opponent the player is close behind it. */
	static final int NEAR = 60;
	/** The opponent's speed on Easy, Normal and Hard. */
	static final int[] OPPONENT_SPEED = { 8, 10, 11 };

	int level;
	int playerX, playerY, playerSpeed;
	int opponentX, opponentY, opponentSpeed;
	int[] puddleX = new int[11];
	int[] puddleY = new int[11];
	boolean paused, over, won, touching, running;
	/** Game actions held, bit 1 << action. */
	int keys;
	private Random random = new Random();

	public void setLevel(int level) {
		this.level = level;
	}

	/** Lays out a fresh race. */
	public void newRace() {
		playerX = 20;
		opponentX = 68;
		playerY = opponentY = playerSpeed = opponentSpeed = 0;
		for (int i = 0; i < puddleX.length; i++) {
			puddleX[i] = random.nextInt(ROAD - PUDDLE_W);
			puddleY[i] = 500 * (i + 1) + random.nextInt(200);
		}
		paused = over = won = touching = false;
	}

	/** True while no loop thread of this canvas runs. */
	public boolean isStopped() {
		return !running;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	protected void keyPressed(int key) {
		keys |= 1 << getGameAction(key);
	}

	protected void keyReleased(int key) {
		keys &= ~(1 << getGameAction(key));
	}

	public void run() {
		running = true;
		while (true) {
			if (!paused && !over) {
				if ((keys & (1 << UP)) != 0 && playerSpeed < TOP_SPEED) {
					playerSpeed++;
				}
				if ((keys & (1 << DOWN)) != 0 && playerSpeed > 0) {
					playerSpeed--;
				}
				if ((keys & (1 << LEFT)) != 0) {
					playerX = Math.max(0, playerX - 3);
				}
				if ((keys & (1 << RIGHT)) != 0) {
					playerX = Math.min(ROAD - BIKE_W, playerX + 3);
				}
				if (opponentSpeed < OPPONENT_SPEED[level]) {
					opponentSpeed++;
				}
				// On Normal and Hard the opponent moves into the path of a player close behind
				// it, and a player right behind it can't go faster than it.
				if (level > 0 && playerY < opponentY && opponentY - playerY <= NEAR) {
					opponentX += Math.max(-2, Math.min(2, playerX - opponentX));
					if (Math.abs(playerX - opponentX) < BIKE_W && playerSpeed > opponentSpeed) {
						playerSpeed = opponentSpeed;
					}
				}
				for (int i = 0; i < puddleX.length; i++) {
					if (playerX < puddleX[i] + PUDDLE_W && puddleX[i] < playerX + BIKE_W
							&& playerY < puddleY[i] + PUDDLE_L && puddleY[i] < playerY + BIKE_L
							&& playerSpeed > SLOW_SPEED) {
						playerSpeed = SLOW_SPEED;
					}
				}
				playerY += playerSpeed;
				opponentY += opponentSpeed;
				boolean touch = Math.abs(playerX - opponentX) < BIKE_W
						&& Math.abs(playerY - opponentY) < BIKE_L;
				if (touch && !touching) {
					playerSpeed /= 2;
					opponentSpeed /= 2;
				}
				touching = touch;
				if (playerY >= FINISH || opponentY >= FINISH) {
					over = true;
					won = playerY >= opponentY;
				}
			}
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
		}
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		int left = w / 8;
		int road = w - 2 * left;
		// Screen y of the player's rear; a track position y is drawn at base - (y - playerY).
		int base = h - 20;
		g.setColor(0x008000);
		g.fillRect(0, 0, w, h);
		g.setColor(0x606060);
		g.fillRect(left, 0, road, h);
		g.setColor(0xffffff);
		g.fillRect(left, base - FINISH + playerY, road, 3);
		g.setColor(0x3080ff);
		for (int i = 0; i < puddleX.length; i++) {
			g.fillRect(left + puddleX[i] * road / ROAD, base - puddleY[i] - PUDDLE_L + playerY, PUDDLE_W * road / ROAD, PUDDLE_L);
		}
		g.setColor(0xff0000);
		g.fillRect(left + opponentX * road / ROAD, base - opponentY - BIKE_L + playerY, BIKE_W * road / ROAD, BIKE_L);
		g.setColor(0xffff00);
		g.fillRect(left + playerX * road / ROAD, base - BIKE_L, BIKE_W * road / ROAD, BIKE_L);
		g.setColor(0xffffff);
		g.drawString("Speed " + playerSpeed, 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("Left " + Math.max(0, FINISH - playerY), w - 2, 2, Graphics.TOP | Graphics.RIGHT);
		if (over) {
			g.drawString(won ? "You won!" : "You lost!", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
