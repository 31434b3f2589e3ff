package unnamed;

import com.jalrorel.sdk.android.ix;
import com.jalrorel.sdk.android.jc;

/**
 * The canvas base of GameCanvas: the SDK's hooks reach paint, showNotify and hideNotify.
 */
public abstract class BaseCanvas extends ix
{
    protected abstract void paint(jc g);

    /**
     * Called when the canvas is shown, after a pause too.
     */
    protected void showNotify()
    {
    }

    /**
     * Called when the canvas is hidden, the app going to the background too.
     */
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

    @Override
    protected final void a(jc g)
    {
        paint(g);
    }

    /**
     * The size is fixed, so nothing changes.
     */
    @Override
    protected void a(int width, int height)
    {
    }

    @Override
    protected void e()
    {
        showNotify();
    }

    @Override
    protected void f()
    {
        hideNotify();
    }
}
