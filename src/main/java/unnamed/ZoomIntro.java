/*
 * Scene object that, on its first draw, records a start position and scales its animation. For two
 * seconds it moves to the view centre while alpha rises, then for two more it moves toward a point
 * beside GameMap.frames while fading. A four-layer overlay drawn at the same spot is advanced in
 * tick. When the scene removes it, onActivate counts it on the current map and ends the map once
 * the count reaches maxTicks.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;

public class ZoomIntro extends SceneObject {

	boolean first = true;
	int startTime;
	int targetX;
	int targetY;
	
	Animation3 overlay;
	
	public ZoomIntro(int x, int y, Animation3 anim) {
		super(x, y, 7, anim);
		overlay = new Animation3(anim.getWidth(),anim.getHeight());
		overlay.addLayer(anim.getWidth() / 4, anim.getWidth() * 3 / 4, Animation3.create(GameMap.clock, new int[]{0, 1, 2}, 700), 3);
		overlay.addLayer(anim.getWidth() * 2 /3, anim.getWidth() / 3, Animation3.create(GameMap.clock, new int[]{2, 0, 1}, 650), 3);
		overlay.addLayer(anim.getWidth() / 2, anim.getWidth() / 5, Animation3.create(GameMap.clock, new int[]{0, 1, 2}, 700), 3);
		overlay.addLayer(anim.getWidth() * 3 /4, anim.getWidth() * 2 / 3, Animation3.create(GameMap.clock, new int[]{2, 0, 1}, 650), 3);


	}
	
	@Override
	public void draw(Graphics g) {
		
		// Done on the first draw because the graphics translation used for the start position is
		// only available here.
		if (first) {
			targetX = posX + Gfx.toFixed(g.getTranslateX() + Gfx.scale / 2);
			targetY = posY + Gfx.toFixed(g.getTranslateY() - Gfx.scale / 2);
			first = false;
			startTime = world.elapsed;
			animation = Animation3.scaleTo(animation, 100 * Gfx.scale / animation.getWidth());
			setExpire(4000);
			

		}
		
		int destX = Gfx.toFixed(-g.getTranslateX() + GameMap.current.viewWidth / 2 + GameMap.current.originX);
		int destY = Gfx.toFixed(-g.getTranslateY() + GameMap.current.viewHeight / 2 + GameMap.current.originY);
	
		// Capped at 4000 so the object stays at the end point once the time is up.
		int stopTime = Math.min(4000, world.elapsed - startTime);
		int startScale = 100 * Gfx.scale / animation.base.getWidth();
		
		
		if (stopTime > 2000) {
			int t = (stopTime - 2000);
			int endX = Gfx.toFixed(-g.getTranslateX() + GameMap.frames.getWidth() + 5 + Animation3.get(3).getWidth() / 2);
			int endY = Gfx.toFixed(-g.getTranslateY() + Animation3.get(3).getHeight() / 2);
			
			targetX = Gfx.toFixed(-g.getTranslateX() + GameMap.current.viewWidth / 2 + GameMap.current.originX);
			targetY = Gfx.toFixed(-g.getTranslateY() + GameMap.current.viewHeight / 2 + GameMap.current.originY);
				
			// Fades from 100 toward 1: at t = 1000, 100 - 99000 / 2000 gives 51.
			animation.setAlpha(100 - 99 * t / 2000);
		
			posX = targetX + ((endX - targetX) * t)/2000;
			posY = targetY + ((endY - targetY) * t)/2000;
			
		} else {
				
			// Rises from startScale to 100: with startScale 50, at 1000 ms this gives 50 + 50000 /
			// 2000 = 75.
			animation.setAlpha(startScale + ((100-startScale) * stopTime / 2000)); //fade in

			
			// Moves in a straight line from the recorded start, adjusted for the current
			// translation, to the view centre.
			posX = targetX - Gfx.toFixed(g.getTranslateX()) + (((destX) - (targetX - Gfx.toFixed(g.getTranslateX()))) * stopTime / 2000);
			posY = targetY - Gfx.toFixed(g.getTranslateY()) + (((destY) - (targetY - Gfx.toFixed(g.getTranslateY()))) * stopTime / 2000);


		}
		
		animation.draw(g, Gfx.fromFixed(posX), Gfx.fromFixed(posY), 3);	
		overlay.draw(g, Gfx.fromFixed(posX), Gfx.fromFixed(posY), 3);	


	}
	
	@Override
	public void tick(int time) {
		super.tick(time);
	    overlay.update(time);
	}
	
	@Override
	public void onActivate() {
		super.markForRemoval();
		GameMap.current.ticks++;
		// Equality check, so end() runs only when the count first reaches the limit.
		if (GameMap.current.maxTicks == GameMap.current.ticks) {
			GameMap.current.end();
		}
		
	}

}
