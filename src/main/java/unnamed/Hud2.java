package unnamed;

import android.view.View;

import com.jalrorel.sdk.android.Ad;
import com.jalrorel.sdk.android.AdErrorCode;
import com.jalrorel.sdk.android.AdListener;
import com.jalrorel.sdk.android.AdRequest;
import com.jalrorel.sdk.android.AdSize;
import com.jalrorel.sdk.android.AdView;
import com.jalrorel.sdk.android.AppCtrl;

import java.util.HashSet;

public final class Hud2 extends com.jalrorel.sdk.android.LoadingOverlay implements AdListener
{
    static public final void launch(int shownSeconds, int hiddenSeconds, int cycleSeconds, boolean top, boolean animate)
    {
        start(new Hud2(), shownSeconds, hiddenSeconds, cycleSeconds, top, animate);
    }

    private static final String UID[] = {
        AdRequest.TEST_EMULATOR,
            "7CE82DB2FAB50034F77654748E3B0A87",
        "CF95DC53F383F9A836FD749F3EF439CD",
    };

    /**
     * Builds a new AdRequest on every call from the UID entries; the HashSet drops duplicate entries,
     * and setTestDevices is only called when UID has at least one entry.
     */
    private final AdRequest newAdRequest()
    {
        AdRequest request = new AdRequest();
        if(UID != null && UID.length > 0)
        {
            HashSet<String> hashset = new HashSet<String>();
            for(int i = 0; i < UID.length; i++)
            {
                hashset.add(UID[i]);
            }

            request.setTestDevices(hashset);
        }
        return request;
    }

    /**
     * The cast relies on the view having been created by createView(), which always returns an AdView.
     */
    @Override
    protected void setupView(View view) {

        ((AdView)view).loadAd(newAdRequest());
    }

    @Override
    protected View createView()
    {
        AdView adView = new AdView(AppCtrl.context, AdSize.BANNER, "YOUR_PUBLISHER_ID");
        // Registers this instance with the view before it is returned, so its callbacks are
        // attached from the start.
        adView.setAdListener(this);
        adView.loadAd(newAdRequest());
        return adView;
    }

    @Override
    protected void releaseView(View view) {

        // Any exception from destroy() is discarded, so releaseView never throws.
        try
        {
            ((AdView)view).destroy();
        }
        catch(Exception exp)
        {

        }
    }

    @Override
    public void onReceiveAd(Ad ad)
    {
        // This one-argument callback passes true to setPendingAction, while the two-argument one
        // passes false.
        setPendingAction(true);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdErrorCode x)
    {
        setPendingAction(false);
    }

    @Override
    public void onPresentScreen(Ad ad)
    {

    }

    @Override
    public void onDismissScreen(Ad ad)
    {

    }

    @Override
    public void onLeaveApplication(Ad ad)
    {

    }


}
