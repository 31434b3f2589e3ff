/*
 * Scene node kept in circular doubly linked lists, where each node starts linked to itself and the
 * no-argument constructor makes a head node with the lowest order. tick moves a node by its
 * velocity or along a timed straight line set by moveTo, advances its animation and marks the node
 * for removal on expiry. Positions are fixed-point and are converted through Gfx for drawing and
 * sizes. moveTo, setExpire, tick and checkCollisions read world, so it must be set first.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;

public class SceneObject {
   Gfx world;
   SceneObject next;
   SceneObject prev;
   Animation3 animation;
   int posX;
   int posY;
   int prevX;
   int prevY;
   int expireTime;
   boolean needsRemoval;
   protected boolean collidable;
   int order;
   int moveDuration;
   int startX;
   int startY;
   int targetX;
   int targetY;
   int startTime;
   int velocityX;
   int velocityY;

   public SceneObject() {
      this.order = Integer.MIN_VALUE;
      this.next = this;
      this.prev = this;
   }

   public SceneObject(int x, int y, int order, Animation3 sprite) {
      this.posX = x;
      this.posY = y;
      this.order = order;
      this.animation = sprite;
      this.next = this;
      this.prev = this;
   }

   public SceneObject(int x, int y, int order, Animation3 sprite, boolean collidable) {
      this.posX = x;
      this.posY = y;
      this.order = order;
      this.animation = sprite;
      this.collidable = collidable;
      this.next = this;
      this.prev = this;
   }

   public void moveTo(int x, int y, int duration) {
      this.moveDuration = duration;
      this.startX = this.posX;
      this.startY = this.posY;
      this.targetX = x;
      this.targetY = y;
      this.startTime = this.world.elapsed;
   }

   public void onCollide(SceneObject other) {
   }

   public void draw(Graphics g) {
      this.animation.draw(g, Gfx.fromFixed(this.posX), Gfx.fromFixed(this.posY), 36);
   }

   public void setSprite(Animation3 sprite) {
      this.animation = sprite;
   }

   public void onUpdate() {
   }

   public void tick(int dt) {
      this.prevX = this.posX;
      this.prevY = this.posY;
      // Velocity is per 1000 units of dt: 2000 with dt 16 adds 32, and the integer division drops
      // remainders each tick.
      this.posX += this.velocityX * dt / 1000;
      this.posY += this.velocityY * dt / 1000;
      this.animation.update(dt);
      // An active move overrides the velocity step. Example: start 0, target 1000, duration 500
      // and 250 elapsed give 500.
      if(this.moveDuration != 0) {
         int elapsed = this.world.elapsed - this.startTime;
         if(elapsed >= this.moveDuration) {
            this.moveDuration = 0;
            this.posX = this.targetX;
            this.posY = this.targetY;
         } else {
            this.posX = this.startX + (this.targetX - this.startX) * elapsed / this.moveDuration;
            this.posY = this.startY + (this.targetY - this.startY) * elapsed / this.moveDuration;
         }
      }

      // expireTime 0 means no expiry; collidable objects are also marked once their animation has
      // finished a loop.
      if(this.expireTime < this.world.elapsed && this.expireTime != 0 || this.collidable && this.animation.getFinishedLoops() > 0) {
         this.markForRemoval();
      }
   }

   /**
    * Splices this node between anchor and anchor's old next; its previous neighbours are not
    * relinked, so the node must not still sit in another list.
    */
   public final void insertAfter(SceneObject anchor) {
      this.next = anchor.next;
      this.prev = anchor;
      this.prev.next = this;
      this.next.prev = this;
      this.onUpdate();
   }

   public void onActivate() {
   }

   public void setExpire(int delay) {
      this.expireTime = this.world.elapsed + delay;
   }

   /**
    * Tests overlap against every node of world list group, skipping the head. Each box spans posX
    * to posX+width and posY-height to posY, and touching edges do not count.
    */
   public void checkCollisions(int group) {
      for (SceneObject other = this.world.objects[group].next; other != this.world.objects[group]; other = other.next) {
         if (this != other) {
            if (this.posX + this.getWidth() > other.posX) {
               if (other.posX + other.getWidth() > this.posX) {
                  if (this.posY > other.posY - other.getHeight())
                     if (other.posY > this.posY - this.getHeight())
                        this.onCollide(other);
               }
            }
         }
      }
   }

   public int getWidth() {
      return Gfx.toFixed(this.animation.getWidth());
   }

   public int getHeight() {
      return Gfx.toFixed(this.animation.getHeight());
   }

   public final void markForRemoval() {
      this.needsRemoval = true;
   }
}
