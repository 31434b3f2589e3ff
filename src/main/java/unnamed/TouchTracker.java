/*
 * Turns raw pointer events into a per-frame state. onEvent, called as input arrives, keeps only
 * the latest position and merges event kinds into pendingEvent. update(), called once per frame,
 * applies that to state (0 released, 1 pressed, 2 moving), to velocity and to the decaying inertia
 * offsets. onPress separately detects double taps from press time and distance.
 */
package unnamed;

public class TouchTracker {

	private long now;
	private int dx;
	private int dy;
	private int inputX = 0;
	private int inputY = 0;
	/**
	 * -1 means nothing is pending and -2 means a press was already applied; otherwise it holds the
	 * id 0, 1 or 2 waiting for update().
	 */
	private int pendingEvent = -1;
	public int state = -1;
	private int lastPressX;
	private int lastPressY;
	public int prevX;
	public int prevY;
	public int curX;
	public int curY;
	public int velX;
	public int velY;
	public int offsetX = 0;
	public int offsetY = 0;
	public long lastPressTime = 0;

	private long pressStartTime;
	private int anchorX;
	private int anchorY;

	private int tapCount = -1;
	private boolean dragging = false;

	public static boolean inertiaEnabled = true;
	public static boolean snapEnabled = true;
	public static boolean doubleTapEnabled = false;
	public boolean doubleTap = false;
	public int prevState;
	public static int dragThreshold = 10;
	public static int tapSlop = 40;

	private final void updateState() {
		// With doubleTapEnabled, doubleTap lasts two update() calls: tapCount goes from 0 to 1,
		// then both reset.
		if (doubleTapEnabled) {
			if (tapCount != -1) {
				if (tapCount > 0) {
					tapCount = -1;
					doubleTap = false;
				} else {
					tapCount += 1;
				}
			}
		}

		if (this.state != 0) {
			this.prevX = this.curX;
			this.prevY = this.curY;
			this.dx = this.prevX - this.inputX;
			this.dy = this.prevY - this.inputY;
			this.curX = this.inputX;
			this.curY = this.inputY;
		} else {
			this.curX = (this.prevX = this.inputX);
			this.curY = (this.prevY = this.inputY);
		}
		if (this.pendingEvent != -1 && this.pendingEvent != -2) {
			this.prevState = this.state;
			switch (this.pendingEvent) {
			case 0:
				this.state = 0;
				break;
			case 1:
				this.state = 1;
				this.velX = (this.velY = 0);
				break;
			// A pending move stays pending, so state 2 repeats every frame; with no new move dx is
			// 0 and velocity decays by a third, e.g. 12 gives 8, then 6.
			case 2:
				this.state = 2;
				this.velX += this.dx;
				this.velY += this.dy;
				this.velX -= this.velX / 3;
				this.velY -= this.velY / 3;
			}
			if (this.pendingEvent == 0) {
				this.pendingEvent = -1;
			}
			// A press becomes -2 so that onEvent can filter later small moves.
			if (this.pendingEvent == 1) {
				this.pendingEvent = -2;
			}
		} else if (this.state == 0) {
			this.prevState = this.state;
		}
	}

	private final void updateOffset() {
		if (this.offsetX != 0) {
			// Integer decay toward zero each frame: 100 becomes 87, then 76.
			this.offsetX = this.offsetX * 7 / 8;
		}
		if (this.offsetY != 0) {
			this.offsetY = this.offsetY * 7 / 8;
		}

		if (isDragging()) {
			this.dragging = false;
			this.anchorX = this.curX;
			this.anchorY = this.curY;
			if (this.pressStartTime == -1) {
				this.pressStartTime = now;
			}
			// A held press clears leftover inertia once more than 70 ms have passed since the last
			// onPress.
			if (hasOffset() && this.now - this.lastPressTime > 70L) {
				this.offsetY = (this.offsetX = 0);
			}
		} else if (isScrolling()) {
			this.dragging = true;
			this.offsetY = (this.offsetX = 0);
		} else if (isReleased()) {
			if(this.dragging) {
				this.offsetX += this.velX;
				this.offsetY += this.velY;
				// On release after moving, velocity is added as a fling; if it is under 15 on both
				// axes, it is dropped.
				if (Math.abs(this.offsetX) < 15 && Math.abs(this.offsetY) < 15) {
					this.offsetY = (this.offsetX = 0);
				}
			} else {
				this.offsetY = (this.offsetX = 0);
			}

			this.pressStartTime = -1;
		}
	}

	public final void update() {
		this.now = System.currentTimeMillis();
		updateState();
		if (inertiaEnabled) {
			updateOffset();
		}
	}

	public final void onPress(int x, int y) {
		if ((System.currentTimeMillis() - this.lastPressTime < 300L)
				&& (Math.abs(this.lastPressX - x) < tapSlop)
				&& (Math.abs(this.lastPressY - y) < tapSlop)) {
			this.lastPressTime = 0L;

			this.tapCount = 0;
			this.doubleTap = true;
		} else {
			this.doubleTap = false;
			this.tapCount = -1;
		}
		this.lastPressTime = System.currentTimeMillis();
		this.lastPressX = x;
		this.lastPressY = y;
	}

	/**
	 * After a press, moves within dragThreshold of the last input are ignored. While a press or
	 * release is pending, a move is stored as a press; while a move is pending, a press stays a
	 * move.
	 */
	public final void onEvent(int x, int y, int id) {

		switch (this.pendingEvent) {
		case -2:
			// small moves are ignored while snapping
			if (snapEnabled && (id == 2)
					&& ((Math.abs(x - this.inputX) < dragThreshold) && (Math
							.abs(y - this.inputY) < dragThreshold)))
				break;
		case -1:
			this.inputX = x;
			this.inputY = y;
			this.pendingEvent = id;
			return;
		case 1:
			if (snapEnabled && (id == 2)
					&& ((Math.abs(x - this.inputX) < dragThreshold) && (Math
							.abs(y - this.inputY) < dragThreshold)))
				break;
		case 0:
			this.inputX = x;
			this.inputY = y;
			this.pendingEvent = id == 2 ? 1 : id;
			return;
		case 2:
			this.inputX = x;
			this.inputY = y;
			this.pendingEvent = id == 1 ? 2 : id;
			return;
		}
	}

	public final boolean hasOffset() {
		return (this.offsetX != 0) || (this.offsetY != 0);
	}

	public final boolean isDragging() {
		return (this.state == 1);
	}

	public final boolean isScrolling() {
		return (this.state == 2);
	}

	/**
	 * True for one update() only, because the next update sets prevState to 0.
	 */
	public final boolean isReleased() {
		return (this.state == 0) && (this.prevState != 0);
	}

	public final boolean isTapped() {
		return (this.state == 0) && (this.prevState == 1);
	}
}
