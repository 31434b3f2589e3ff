/*
 * Keeps a scene of layered object lists and converts between 10-bit fixed-point world coordinates
 * and screen pixels. Each layer slot is a sentinel node whose list is walked from its next node
 * until it loops back to the sentinel. addActor links actors into a layer, update ticks every
 * actor and then unlinks those flagged for removal, and draw renders only actors that overlap the
 * view shifted by originX/originY. activate installs the scene as the next screen and sets banner
 * visibility.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;

public class Gfx {

	public static int scale = 30; // pixels per world unit
	SceneObject[] 	objects; 
	protected int 	viewWidth;		// in pixels	
	protected int 	viewHeight;		// in pixels
	protected int	originX;
	protected int	originY;
	protected int	elapsed;
	
	/**
	 * Drops the 10 fractional bits after multiplying by scale, so with scale 30 a fixed value of
	 * 1024 becomes 30 pixels.
	 */
	public static final int fromFixed(int x) {
		int i = (x * Gfx.scale);
		i = i >> 10;
		return i;
	}
	
	/**
	 * Inverse of fromFixed: at scale 30, 30 pixels gives (30 << 10) / 30 = 1024, and the integer
	 * division truncates any remainder.
	 */
	public static final int toFixed(int x) {
		int i;
		i = ((x << 10) / Gfx.scale);
		return i;
	}

	
	/**
	 * One sentinel head per layer, so any layer index later passed to addActor must be below num.
	 */
	public Gfx(int num) {
		objects = new SceneObject[num];
		for (int i = 0; i < num; i++) {
			objects[i] = new SceneObject();
		}

		viewWidth = GameCanvas.getInstance().getScreenWidth();
		viewHeight = GameCanvas.getInstance().getScreenHeight();

	}
	
	public void onEnter () {		
	}
	
	public void onExit () {
	}
	
	public void activate() {
		 
		GameCanvas.setNextScreen(this);
		// The banner is visible only on screen 11 with a dialog open, through Hud2 or
		// InneractiveBanner depending on Game.oldBanner.
		if(Main.showAds) {
			if (Game.oldBanner)
			{
				if(Game.screenId == 11 && Game.dialogOpen)
				{
					Hud2.show();
				}
				else
				{
					Hud2.hide();
				}
			}
			else
			{
				if(Game.screenId == 11 && Game.dialogOpen)
				{
					InneractiveBanner.setVisible(true);
				}
				else
				{
					InneractiveBanner.setVisible(false);
				}
			}
		}
	}
	
	public int getViewWidth() {
		return viewWidth;
	}
	
	public int getViewHeight() {
		return viewHeight;
	}
	
	public void onKey (int keyCode) {
		
	}

	public void onPointer(int x, int y) {
		
	}

	public void addActor (int layer, SceneObject actor) {
		actor.world = this;
		actor.insertAfter(objects[layer]);
	}
	
	public void draw (Graphics g) {
			
		// Pixel offset of the visible area, made from the graphics translation and the scene
		// origin; actors are culled against diff to diff plus the view size.
		int diffX = -g.getTranslateX() + originX;
		int diffY = -g.getTranslateY() + originY;

		// draw only the objects that intersect the view
		for (int i = 0; i < objects.length; i++) {
			SceneObject temp = objects[i].next;
			while (temp != objects[i]) {
				// posY is treated as the lower edge, so the vertical span tested runs from posY
				// minus height up to posY.
				if(	fromFixed(temp.posX + temp.getWidth()) >= diffX &&
					fromFixed(temp.posX) < (viewWidth + diffX) &&
					fromFixed(temp.posY) >= diffY && 
					fromFixed(temp.posY - temp.getHeight()) < (viewHeight + diffY))	
						temp.draw(g);
				temp = temp.next;
			}
		}
	}
	
	public void update (int time) {
		
		for (int i = 0; i < objects.length; i++) {
			SceneObject temp = objects[i].next;
			while (temp != objects[i]) {
				// The next node is saved before tick, so the walk can go on even if tick relinks
				// the current node.
				SceneObject temp2 = temp.next;
				temp.tick(time);
				temp = temp2;			
			}
			
			// A separate pass, so removals happen only after every actor in the layer has ticked;
			// each node is unlinked before its onActivate runs.
			temp = objects[i].next;
			while (temp != objects[i]) {
				SceneObject temp2 = temp.next;
				if (temp.needsRemoval) {
					temp.prev.next = temp.next;
					temp.next.prev = temp.prev;
					temp.onActivate();
				}
				temp = temp2;
			}
		}
		
		elapsed += time;

	}

	public void onDrag(int x, int y) {
		
	}
	
	public void onRelease(int x, int y) {
		
	}

	public void onTimer(int time) {
		
	}
}
