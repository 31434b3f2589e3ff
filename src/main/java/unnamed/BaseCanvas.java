package unnamed;

import com.jalrorel.sdk.android.Displayable;

/**
 * The canvas base of GameCanvas: the frame loop's start, and pause and resume.
 */
public abstract class BaseCanvas extends Displayable
{
    /**
     * Called when the canvas is shown, after a pause too.
     */
    @Override
    protected void showNotify()
    {
    }

    /**
     * Called when the canvas is hidden, the app going to the background too.
     */
    @Override
    protected void hideNotify()
    {
    }

    /**
     * Called once the frame loop starts.
     */
    protected void onStart()
    {
    }

    public void pause()
    {
        hideNotify();
    }

    public void resume()
    {
        showNotify();
    }

    /**
     * The size is fixed, so nothing changes.
     */
    @Override
    protected void sizeChanged(int width, int height)
    {
    }
}
