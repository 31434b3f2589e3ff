/*
 * A scene object that moves right across the map from x 0, fills everything behind its front edge
 * with cloud tiles, and damages walkers it touches. Its length is built in onUpdate, and tick
 * holds it in place for its first 2000 ms.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;

public class Cloud extends SceneObject
{
    /**
     * Milliseconds since creation; during the first 2000 the cloud is held at x 0.
     */
    int age;
    int index;

    public Cloud(int index)
    {
        super(0, 0, 8, new Animation3(1, 1));
        this.index = index;
    }

    @Override
    public void onCollide(SceneObject o)
    {
        // Order-1 actors lose their shield and take 0x3fffffff (1073741823) damage; other walkers
        // take 1000000.
        if(o instanceof Walker)
        {
            Walker w = (Walker)o;
            if(o.order == 1)
            {
                ((Bot)w).shielded = false;
                w.takeDamage(0x3fffffff);
            } else
            {
                w.takeDamage(0xf4240);
            }
        }
    }

    @Override
    public void draw(Graphics graphics)
    {
        super.draw(graphics);
        int x = -graphics.getTranslateX();
        int y = -graphics.getTranslateY();
        int rx = Gfx.fromFixed(posX);
        // Top row is clamped to the view's top and snapped down to a multiple of Gfx.scale; 37
        // with scale 16 becomes 32.
        int ry = Math.max(Gfx.fromFixed(posY - getHeight() + 1), y) / Gfx.scale * Gfx.scale;
        for(; rx >= x; rx -= Gfx.scale)
        {
            for(int yy = ry; yy < y + GameMap.current.viewHeight; yy += Gfx.scale)
                graphics.drawImage(GameMap.current.tileImages[GameMap.cloudTileIndex[GameMap.current.theme]], rx, yy, 24);

        }

    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        animation = Animation3.empty();
        Animation3 cloud = Animation3.get(GameCanvas.randomInt(2) == 0 ? 77 : 78);
        // One strip copy per cloud.getWidth() step of scale times map height; for example height
        // 10, scale 16 and width 32 give 5 copies.
        for(int i = 0; i < Gfx.scale * GameMap.current.getHeight(); i += cloud.getWidth())
            animation.insert(0, animation.getWidth(), cloud);

        posY += getHeight();
        // Speed scales with map width over cloudDuration; a duration of 8000 gives toFixed(width)
        // / 8.
        velocityX = Gfx.toFixed(GameMap.current.mapPixelWidth) * 1000 / GameMap.current.cloudDuration;
    }

    @Override
    public void tick(int i)
    {
        super.tick(i);
        age += i;
        if(age <= 2000)
        {
            posX = 0;
            prevX = 0;
        }
        checkCollisions(1);
    }
}
