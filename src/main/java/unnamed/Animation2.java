/*
 * Loads packed sprite animations from paired .dat and .pak resources into static per-package
 * tables and plays them back. An id keeps the package above its low 10 bits and the animation
 * index in them, so id 2053 is package 2, animation 5. initPackages must run before loadAnimation
 * fills a package; drawing, bounds and frame counts then read the shared tables until unload
 * clears them. Each instance holds one id, a flag word, a frame index and a tick counter, and draw
 * may call advance to step frames by their delays.
 */
package unnamed;

import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;

import java.io.DataInputStream;
import java.io.IOException;

public class Animation2
{
  public static Image[][] images;
  // Each part packs image index, x, y and transform into 16-bit fields.
  public static long[][][][] frameParts;
  /**
   * Shared output of getRect2; each call overwrites it, so callers copy the values out before
   * calling again.
   */
  private static int[] rectBuffer = new int[4];
  /**
   * Signed delay per package, animation and frame, counted in calls to advance.
   */
  private static byte[][][] frameDelays;
  public static int packageCount = 0;
  /**
   * Bits read by draw and advance: 0x2000000 enables drawing, 0x1000000 with 0x8000000 lets draw
   * advance, 0x4000000 holds the last frame, 0x10000000 marks that the end was passed, and bits
   * 16-23 are the frame step. 50397184 is 0x03010000: drawing on, 0x1000000 on, step 1.
   */
  private int flags;
  public int tickCounter;
  public int frameDuration;
  public boolean frameAdvanced = false;
  public int frameIndex = 0;
  public int animId;
  /**
   * width through offsetY hold the union of all frame rectangles from computeBounds; they stay 0
   * for id -1.
   */
  public int width;
  public int height;
  public int offsetX;
  public int offsetY;

  public Animation2(int id)
  {
    this.animId = id;
    if (this.animId != -1)
      computeBounds();
    this.flags = 50397184;
  }

  public static int getWidth(int id, int frame)
  {
    return getRect2(id, frame)[2];
  }

  /**
   * Arrays are allocated only on the first call; later calls change packageCount but keep the
   * arrays at their first size.
   */
  public static void initPackages(int count)
  {
    packageCount = count;
    if (frameParts == null)
    {
      frameParts = new long[packageCount][][][];
      frameDelays = new byte[packageCount][][];
      images = new Image[packageCount][];
    }
  }

  public static void drawFrame(Graphics graphics, int x, int y, int id, int frame)
  {
    int packageId = id >> 10;
    Image[] packageImages = images[packageId];
    long[] parts = frameParts[packageId][(id & 0x3FF)][frame];
    int count = parts.length;
    for (int j = 0; j < count; j++)
    {
      long part = parts[j];
      // x and y are cast to short so offsets can be negative, e.g. a field of 0xFFF8 gives -8; the
      // image index stays unsigned.
      int imageIndex = (int)(0xFFFF & part >> 48);
      short partX = (short)(0xFFFF & part >> 32);
      short partY = (short)(0xFFFF & part >> 16);
      int transform = (int)(0xFFFF & part);
      // Transforms 1-7 pass through unchanged; any other nonzero value still goes through
      // drawRegion, but with transform 0.
      int drawTransform = 0;
      switch (transform)
      {
      case 1:
        drawTransform = 1;
        break;
      case 5:
        drawTransform = 5;
        break;
      case 2:
        drawTransform = 2;
        break;
      case 3:
        drawTransform = 3;
        break;
      case 6:
        drawTransform = 6;
        break;
      case 7:
        drawTransform = 7;
        break;
      case 4:
        drawTransform = 4;
      }
      if (transform != 0)
        graphics.drawRegion(packageImages[imageIndex], 0, 0, packageImages[imageIndex].getWidth(), packageImages[imageIndex].getHeight(), drawTransform, partX + x, partY + y, 20);
      else
        graphics.drawImage(packageImages[imageIndex], x + partX, partY + y, 20);
    }
  }

  /**
   * Reads a short animation count, then per animation an unsigned frame-count byte, then per frame
   * a signed delay byte, an unsigned part-count byte and that many 8-byte parts. The package slot
   * is assigned only after the .pak sheet is parsed, so an earlier failure leaves it unchanged;
   * errors are logged, not thrown.
   */
  public static void loadAnimation(String prefix, int packageId)
  {
    try
    {
      DataInputStream dataStream = new DataInputStream(Main.openResource(prefix + packageId + ".dat"));
      if (dataStream != null)
      {
        short animCount = dataStream.readShort();
        long[][][] packageParts = new long[animCount][][];
        byte[][] packageDelays = new byte[animCount][];
        for (int j = 0; j < animCount; j++)
        {
          int frameCount = dataStream.readByte() & 0xFF;
          packageParts[j] = new long[frameCount][];
          packageDelays[j] = new byte[frameCount];
          for (int m = 0; m < frameCount; m++)
          {
            byte delay = dataStream.readByte();
            packageDelays[j][m] = delay;
            int partCount = dataStream.readByte() & 0xFF;
            packageParts[j][m] = new long[partCount];
            for (int p = 0; p < partCount; p++)
            {
              long part = dataStream.readLong();
              packageParts[j][m][p] = part;
            }
          }
        }
        dataStream.close();
        DataInputStream pakStream = new DataInputStream(Main.openResource(prefix + packageId + ".pak"));
        PngSpriteSheet sheet = new PngSpriteSheet(pakStream);
        frameParts[packageId] = packageParts;
        frameDelays[packageId] = packageDelays;
        images[packageId] = new Image[sheet.frameCount];
        for (int k = 0; k < sheet.frameCount; k++)
          images[packageId][k] = sheet.toImage(k);
        pakStream.close();
        Main.gcAndPause();
      }
    }
    catch (IOException e)
    {
      Main.log("!!!Exception during animation load!!!");
      e.printStackTrace();
    }
  }

  public static int getFrameCount(int id)
  {
    return frameParts[id >> 10][(id & 0x3FF)].length;
  }

  public static int getHeight(int id, int frame)
  {
    return getRect2(id, frame)[3];
  }

  /**
   * The first frame's values go into locals before the loop because each getRect2 call reuses the
   * buffer. Example: frames (0,0,10,10) and (-4,2,10,10) give offset (-4,0) and size 14 by 12.
   */
  private void computeBounds()
  {
    int frameCount = getCurrentFrameCount();
    int[] rect = getRect2(this.animId, 0);
    int left = rect[0];
    int top = rect[1];
    int right = rect[2] + left;
    int bottom = rect[3] + top;
    for (int frame = 1; frame < frameCount; frame++)
    {
      int[] frameRect = getRect2(this.animId, frame);
      if (left > frameRect[0])
        left = frameRect[0];
      if (top > frameRect[1])
        top = frameRect[1];
      if (right < frameRect[0] + frameRect[2])
        right = frameRect[0] + frameRect[2];
      if (bottom < frameRect[1] + frameRect[3])
        bottom = frameRect[1] + frameRect[3];
    }
    this.offsetX = left;
    this.offsetY = top;
    this.width = (right - left);
    this.height = (bottom - top);
  }

  public static void unload(int packageId)
  {
    if ((frameParts != null) && (packageId < frameParts.length) && (frameParts[packageId] != null))
    {
      frameParts[packageId] = ((long[][][])null);
      frameDelays[packageId] = ((byte[][])null);
      images[packageId] = null;
      Main.gcAndPause();
    }
  }

  /**
   * Builds x, y, width, height around the draw point from each part's offset and image size.
   * Example: a 16x16 part at (-8,-16) and an 8x8 part at (4,0) give [-8,-16,20,24]. Out-of-range
   * indices log and return zeros; a frame with no parts gives [9999,9999,-19998,-19998].
   */
  public static int[] getRect2(int id, int frame)
  {
    int maxX = -9999;
    int minX = 9999;
    short minY = 9999;
    int maxY = -9999;
    int packageId = id >> 10;
    int animIndex = id & 0x3FF;
    rectBuffer[3] = 0;
    rectBuffer[2] = 0;
    rectBuffer[1] = 0;
    rectBuffer[0] = 0;
    int[] result;
    if ((packageId >= 0) && (packageId < frameParts.length))
    {
      Image[] packageImages = images[packageId];
      if ((animIndex >= 0) && (animIndex < frameParts[packageId].length))
      {
        if ((frame >= 0) && (frame < frameParts[packageId][animIndex].length))
        {
          long[] parts = frameParts[packageId][animIndex][frame];
          int count = parts.length;
          for (int j = 0; j < count; j++)
          {
            long part = parts[j];
            int imageIndex = (int)(0xFFFF & part >> 48);
            short partX = (short)(0xFFFF & part >> 32);
            short partY = (short)(0xFFFF & part >> 16);
            int transform = (int)(0xFFFF & part);
            int w = packageImages[imageIndex].getWidth();
            int h = packageImages[imageIndex].getHeight();
            // rotated transforms swap width and height
            if ((transform == 5) || (transform == 7) || (transform == 6) || (transform == 4))
            {
              int swap = w;
              w = h;
              h = swap;
            }
            if (partX < minX)
              minX = partX;
            if (partY < minY)
              minY = partY;
            if (w + partX > maxX)
              maxX = partX + w;
            if (h + partY > maxY)
              maxY = partY + h;
          }
          rectBuffer[0] = minX;
          rectBuffer[1] = minY;
          rectBuffer[2] = (maxX - minX);
          rectBuffer[3] = (maxY - minY);
          result = rectBuffer;
        }
        else
        {
          Main.log("!!!!!!!!!!getRect() frame=" + frame);
          result = rectBuffer;
        }
      }
      else
      {
        Main.log("!!!!!!!!!!getRect() id=" + animIndex);
        result = rectBuffer;
      }
    }
    else
    {
      Main.log("!!!!!!!!!!getRect() packageId=" + packageId);
      result = rectBuffer;
    }
    return result;
  }

  public int getCurrentFrameCount()
  {
    return frameParts[(this.animId >> 10)][(this.animId & 0x3FF)].length;
  }

  public void draw(Graphics graphics, int x, int y)
  {
    if ((this.flags & 0x2000000) != 0)
    {
      drawFrame(graphics, x, y, this.animId, this.frameIndex);
      if (((this.flags & 0x1000000) != 0) && ((this.flags & 0x8000000) != 0))
        advance();
    }
  }

  /**
   * Sets or clears bit 0x8000000, which draw needs alongside 0x1000000 before it advances.
   */
  public void setReverse(boolean enabled)
  {
    if (enabled)
      this.flags |= 134217728;
    else
      this.flags &= -134217729;
  }

  /**
   * The current frame's delay is re-read on each call, so a delay of 0 or below moves on every
   * call. Example: with 4 frames and step 1, frame 3 becomes 4, past the end, so it wraps to 0, or
   * with 0x4000000 set stays on 3 and clears 0x1000000, which stops draw from advancing.
   */
  public void advance()
  {
    this.frameDuration = frameDelays[(this.animId >> 10)][(this.animId & 0x3FF)][frameIndex];
    this.flags &= -268435457;
    this.frameAdvanced = false;
    if (++this.tickCounter < this.frameDuration)
      return;
    this.frameAdvanced = true;
    long[][][] packageParts = frameParts[(this.animId >> 10)];
    int animIndex = this.animId & 0x3FF;
    this.tickCounter = 0;
    this.frameIndex += (this.flags >> 16 & 0xFF);
    if (this.frameIndex >= packageParts[animIndex].length)
    {
      this.flags |= 268435456;
      if ((this.flags & 0x4000000) != 0)
      {
        this.flags &= -16777217;
        this.frameIndex = (packageParts[animIndex].length - 1);
      }
      else
      {
        this.frameIndex = 0;
      }
    }
  }
}
