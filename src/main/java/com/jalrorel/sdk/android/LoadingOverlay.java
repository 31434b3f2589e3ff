/*
 * Shows and hides one overlay view in the app's layout from a background worker thread. start
 * launches the worker, which has the UI thread create the view and then waits for
 * setPendingAction: 1 removes the view at once, and 2 runs a loop that applies show and hide
 * requests and, in timed mode, alternates them. Each UI change goes through runStep, which posts
 * this object to the UI thread and polls until run resets state.
 */
package com.jalrorel.sdk.android;

import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public abstract class LoadingOverlay implements Animation.AnimationListener, Runnable
{
	/**
	 * When positive, the overlay alternates shown and hidden phases of shownSeconds and
	 * hiddenSeconds; otherwise it changes only on show and hide.
	 */
	protected static int shownSeconds = 0;
	protected static int hiddenSeconds = 0;
	protected static int cycleSeconds = 3 * 60;
	protected static boolean topAligned = true;
	protected static boolean animated = true;

	private static Animation fadeInAnimation = null;
	private static Animation fadeOutAnimation = null;

	private static View view = null;
	
	private static volatile boolean shownByTimer = false;
	private static volatile boolean shownManually = false;
	private static volatile boolean lastShown = false;
	private static volatile boolean pendingRefresh = false;
	
	private static volatile int viewHeight = 0;
	private static volatile boolean running = false;
	private static LinearLayout container = null;
	
	/**
	 * Step code read by run: -1 worker loop, 1 show, 2 hide, 3 re-setup, 4 create, 5 remove, 0
	 * idle.
	 */
	private volatile int state = 0;
	private volatile int pendingAction = 0;
	
	public static final void stopAndWait()
	{
		running = false;

		Thread.yield();

		// Polls every 30 ms until the worker nulls the view, giving up after 90 tries, about 2.7
		// seconds.
		for (int i = 0; view != null && i < 90; i++)
		{
			SystemClock.sleep(30);
		}
	}

	protected static final void start(LoadingOverlay t, int shown, int hidden, int cycle, boolean top, boolean animate)
	{
		if (view == null && !running)
		{
			shownSeconds = shown;
			hiddenSeconds = hidden;
			cycleSeconds = cycle;
			topAligned = top;
			animated = animate;

			container = AppCtrl.getAddLayout();

			if (shownSeconds <= 0)
			{
				shownByTimer = true;
			}

			// -1 makes the new thread's run enter the worker loop rather than a UI step.
			t.state = -1;
			running = true;
			new Thread(t).start();
			Thread.yield();
		}
	}
	
	public static final void show()
	{
		if (!isShown())
		{
			shownByTimer = true;
			shownManually = true;
		}
	}

	private final synchronized void runStep(int newState)
	{
		waitForIdle();
		state = newState;
		AppCtrl.context.runOnUiThread(this);

		Thread.yield();

		// Creation is not awaited here, but the next runStep still blocks on it through its
		// leading waitForIdle.
		if (newState != 4)
		{
			waitForIdle();
		}
	}

	public static final void hide()
	{
		if (isShown())
		{
			shownByTimer = false;
			shownManually = false;
		}
	}

	public static final boolean isShown()
	{
		// In timed mode shownByTimer says whether cycling is on; otherwise shownManually is the
		// visible state.
		return shownSeconds > 0 ? shownByTimer : shownManually;
	}

	private final void waitForIdle()
	{
		while (state != 0)
		{
			SystemClock.sleep(10);
		}
	}
	
	private void showView()
	{
		if(SdkMain.instance != null)
		{
			synchronized(SdkMain.instance.lock)
			{
				runStep(1);
				
				// Without animation the overlay takes space from the layout: a 50 px view turns
				// height 800 into 750 and, when top aligned, moves topOffset down by 50.
				if (!animated)
				{
					if (viewHeight == 0)
					{
						// Height is known only after the UI thread lays the view out, so poll
						// until it is positive and cache it for hideView.
						while (view.getHeight() <= 0)
						{
							SystemClock.sleep(40);
						}
		
						viewHeight = view.getHeight();
						
						Log.i("Activity", "ViewCode: " + viewHeight);
					}

	    			if (topAligned)
	    			{
						ScreenLayout.topOffset += viewHeight;
					}
					
					ScreenLayout.height -= viewHeight;
					SdkMain.instance.updateLayout(-1, -1);					
				}
			}
		}
	}
		
	private void hideView()
	{
		if(SdkMain.instance != null)
		{
			synchronized(SdkMain.instance.lock)
			{
				if (!animated)
				{
					if(topAligned)
					{
						ScreenLayout.topOffset -= viewHeight;
					}
					
					ScreenLayout.height += viewHeight;				
					SdkMain.instance.updateLayout(-1, -1);	
				}
								
				runStep(2);	
			}
		}
	}

	public void setVisibility(int vis)
	{
		if (container != null)
		{
			container.setVisibility(vis);
		}

		if (view != null)
		{
			view.setVisibility(vis);
		}
	}

	protected abstract void setupView(View view);

	/**
	 * The worker waits on this value: true (2) keeps the display loop running, false (1) removes
	 * the view straight away.
	 */
	protected void setPendingAction(boolean needReboot) 
	{
		pendingAction = needReboot ? 2 : 1;
	}

	protected abstract void releaseView(View view);

	protected abstract View createView();

	public void onAnimationEnd(Animation animation)
	{
		if (animated)
		{
			// Only fade-out ends hidden; fade-in leaves the view visible as set in step 1.
			if (animation == fadeOutAnimation)
			{
				setVisibility(View.GONE);
			}
		}
	}

	public void onAnimationRepeat(Animation animation)
	{
		
	}

	public void onAnimationStart(Animation animation)
	{
		
	}

	@Override
	public void run()
	{
		try
		{
			switch(state)
			{
				case -1:
				{
					long showMoment = 0;
					// Clear -1 first so runStep's waitForIdle does not spin forever on this
					// thread's own state.
					state = 0;
					
					runStep(4);
	
					while (pendingAction == 0)
					{
						SystemClock.sleep(40);
					}
					
					boolean callExit = pendingAction == 2;			
	
					if (callExit)
					{
						while (running)
						{
							if (pendingRefresh)
							{
								pendingRefresh = false;

								synchronized(SdkMain.instance.lock)
								{
									runStep(3);
								}
							}

							if (lastShown != shownManually)
							{
								if (shownManually)
								{
									showView();
	
									if (shownSeconds > 0)
									{
										// Deadline for the timed flip: with shownSeconds 5 the
										// view hides about 5000 ms after showing, and
										// hiddenSeconds then sets the next flip.
										showMoment = (System.currentTimeMillis() + shownSeconds * 1000);
									}
								}
								else
								{
									hideView();
			
									if (shownSeconds > 0)
									{
										showMoment = (System.currentTimeMillis() + hiddenSeconds * 1000);
									}
								}
								
								lastShown = shownManually;
							}

							while (lastShown == shownManually && running && !pendingRefresh)
							{
								if (shownSeconds > 0 && lastShown == shownManually && shownByTimer && System.currentTimeMillis() >= showMoment)
								{
									shownManually = !shownManually;
									break;
								}

								SystemClock.sleep(100);
							}
						}
		
						runStep(5);

						view = null;
					}
					else
					{
						runStep(5);
					}
				} break;

				case 1:
				{
					setVisibility(View.VISIBLE);
					
					if (animated)
					{
						view.startAnimation(fadeInAnimation);
					}
				} break;

				case 2:
				{
					// An animated hide leaves the view visible until onAnimationEnd sets it GONE.
					if (animated)
					{
						view.startAnimation(fadeOutAnimation);
					}
					else
					{
						setVisibility(View.GONE);
					}
				} break;

				case 3:
				{
					setupView(view);
				} break;

				case 4:
				{
					if (view == null)
					{										
						view = createView();
						
						if (animated)
						{
							fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
							fadeInAnimation.setDuration(800);
							fadeInAnimation.setAnimationListener(this);
							
							fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
							fadeOutAnimation.setDuration(800);
							fadeOutAnimation.setAnimationListener(this);
						}
						else
						{
							view.setBackgroundColor(0xff000000);
						}
						
						container.setGravity(topAligned ? Gravity.TOP : Gravity.BOTTOM);						
						
						setVisibility(View.GONE);				
						container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));																
					}
				} break;

				case 5:
				{
					setVisibility(View.GONE);
					
					if (view != null && container != null)
					{
						container.removeView(view);
						releaseView(view);
					}
				} break;
			} 
		}
		finally
		{
			// Resetting state here, even after an exception, is what releases a worker blocked in
			// waitForIdle.
			state = 0;
		}
	}
}
