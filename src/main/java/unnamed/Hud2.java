package unnamed;

import android.view.View;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.dt;
import com.jalrorel.sdk.android.he;
import com.jalrorel.sdk.android.ia;
import com.jalrorel.sdk.android.lx;
import com.jalrorel.sdk.android.mi;
import com.jalrorel.sdk.android.ou;

import java.util.HashSet;

public final class Hud2 extends com.jalrorel.sdk.android.r implements he
{
    static public final void launch(int numVisibleSec, int numHiddenSec, int numCycles, boolean numCycleSec, boolean blocking)
    {
        a(new Hud2(), numVisibleSec, numHiddenSec, numCycles, numCycleSec, blocking);
    }

    private static final String UID[] = {
        ou.a,
            "7CE82DB2FAB50034F77654748E3B0A87",
        "CF95DC53F383F9A836FD749F3EF439CD",
    };

    /**
     * Builds a new ou on every call from the UID entries; the HashSet drops duplicate entries, and
     * b is only called when UID has at least one entry.
     */
    private final ou waitForIdle()
    {
        ou rval = new ou();
        if(UID != null && UID.length > 0)
        {
            HashSet<String> hashset = new HashSet<String>();
            for(int i = 0; i < UID.length; i++)
            {
                hashset.add(UID[i]);
            }

            rval.b(hashset);
        }
        return rval;
    }

    /**
     * The cast relies on the view having been created by e(), which always returns a dt.
     */
    @Override
    protected void a(View view) {

        ((dt)view).a(waitForIdle());
    }

    @Override
    protected View e()
    {
        dt dtview = new dt(AppCtrl.context, ia.d, "YOUR_PUBLISHER_ID");
        // Registers this instance with the view before it is returned, so its callbacks are
        // attached from the start.
        dtview.a(this);
        dtview.a(waitForIdle());
        return dtview;
    }

    @Override
    protected void b(View view) {

        // Any exception from a() is discarded, so b(View) never throws.
        try
        {
            ((dt)view).a();
        }
        catch(Exception exp)
        {

        }
    }

    @Override
    public void a(lx ad)
    {
        // This one-argument callback passes true to a, while the two-argument one passes false.
        a(true);
    }

    @Override
    public void a(lx ad, mi x)
    {
        a(false);
    }

    @Override
    public void b(lx ad)
    {

    }

    @Override
    public void c(lx ad)
    {

    }

    @Override
    public void d(lx ad)
    {

    }


}
