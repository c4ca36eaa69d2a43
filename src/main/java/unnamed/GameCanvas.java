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
	static final int TOP = 12;
	static final int SLOW = 4;
	/** How far behind the opponent the player is close behind it. */
	static final int NEAR = 60;
	/** The opponent's speed on Easy, Normal and Hard. */
	static final int[] OPPONENT_SPEED = { 8, 10, 11 };

	int level;
	int px, py, ps;
	int ox, oy, os;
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
		px = 20;
		ox = 68;
		py = oy = ps = os = 0;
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
				if ((keys & (1 << UP)) != 0 && ps < TOP) {
					ps++;
				}
				if ((keys & (1 << DOWN)) != 0 && ps > 0) {
					ps--;
				}
				if ((keys & (1 << LEFT)) != 0) {
					px = Math.max(0, px - 3);
				}
				if ((keys & (1 << RIGHT)) != 0) {
					px = Math.min(ROAD - BIKE_W, px + 3);
				}
				if (os < OPPONENT_SPEED[level]) {
					os++;
				}
				// On Normal and Hard the opponent moves into the path of a player close behind
				// it, and a player right behind it can't go faster than it.
				if (level > 0 && py < oy && oy - py <= NEAR) {
					ox += Math.max(-2, Math.min(2, px - ox));
					if (Math.abs(px - ox) < BIKE_W && ps > os) {
						ps = os;
					}
				}
				for (int i = 0; i < puddleX.length; i++) {
					if (px < puddleX[i] + PUDDLE_W && puddleX[i] < px + BIKE_W
							&& py < puddleY[i] + PUDDLE_L && puddleY[i] < py + BIKE_L && ps > SLOW) {
						ps = SLOW;
					}
				}
				py += ps;
				oy += os;
				boolean touch = Math.abs(px - ox) < BIKE_W && Math.abs(py - oy) < BIKE_L;
				if (touch && !touching) {
					ps /= 2;
					os /= 2;
				}
				touching = touch;
				if (py >= FINISH || oy >= FINISH) {
					over = true;
					won = py >= oy;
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
		// Screen y of the player's rear; a track position y is drawn at base - (y - py).
		int base = h - 20;
		g.setColor(0x008000);
		g.fillRect(0, 0, w, h);
		g.setColor(0x606060);
		g.fillRect(left, 0, road, h);
		g.setColor(0xffffff);
		g.fillRect(left, base - FINISH + py, road, 3);
		g.setColor(0x3080ff);
		for (int i = 0; i < puddleX.length; i++) {
			g.fillRect(left + puddleX[i] * road / ROAD, base - puddleY[i] - PUDDLE_L + py, PUDDLE_W * road / ROAD, PUDDLE_L);
		}
		g.setColor(0xff0000);
		g.fillRect(left + ox * road / ROAD, base - oy - BIKE_L + py, BIKE_W * road / ROAD, BIKE_L);
		g.setColor(0xffff00);
		g.fillRect(left + px * road / ROAD, base - BIKE_L, BIKE_W * road / ROAD, BIKE_L);
		g.setColor(0xffffff);
		g.drawString("Speed " + ps, 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("Left " + Math.max(0, FINISH - py), w - 2, 2, Graphics.TOP | Graphics.RIGHT);
		if (over) {
			g.drawString(won ? "You won!" : "You lost!", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
