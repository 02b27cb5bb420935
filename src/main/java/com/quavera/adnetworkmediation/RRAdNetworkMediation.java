/*
 * Connects a Unity game to the mobile ads SDK. It keeps one banner, one interstitial and one
 * rewarded video, and reports their events back to Unity as named messages. Public calls hop onto
 * the UI thread with runOnUiThread, build an AdRequest from the shared targeting state (test
 * devices, child-directed flag, gender, birthday) and load the ad. Listener callbacks then report
 * through UnitySendMessage, which instance() finds by reflection. The banner sits in a
 * RelativeLayout that prepLayout positions; createBanner either adds it over the activity content
 * or hands it to MediumAdBackgroundSplash when the splash option is on. init must be given a
 * non-null key before createBanner does anything.
 */
package com.quavera.adnetworkmediation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RRAdNetworkMediation implements PlayStorePurchaseListener, RewardedVideoAdListener, RRMediumBannerInterface {	
	
	/**
	 * Compared with the RESPONSE_CODE extra of a finished purchase; only a match sends the
	 * purchase message to Unity.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	
    /**
     * Relays banner lifecycle events to the Unity manager object. On load it reveals the banner
     * and, in splash mode, starts the splash activity at most once per createBanner.
     */
    private final class BannerAdListener extends AdListener 
    {
	   @Override
	   public void onAdClosed() 
	   {
		   Log.d("www.repack.example", "onAdClosed");
		   UnitySendMessage("RRAdNetworkMediationManager", "onAdClosed", "");
	   }

	   @Override
	   public void onAdFailedToLoad(int errorCode) 
	   {
		   // getErrorReason returns an empty string for unmapped codes, so the message can end
		   // right after the colon.
		   String message = "onAdFailedToLoad: " + getErrorReason(errorCode);
		   Log.d("www.repack.example", message);
		   UnitySendMessage("RRAdNetworkMediationManager", "onAdFailedToLoad", message);		  
	   }

	   @Override
	   public void onAdLeftApplication()
	   {
		   Log.d("www.repack.example", "onAdLeftApplication");
		   UnitySendMessage("RRAdNetworkMediationManager", "onAdLeftApplication", "");
	   }

	   @Override
	   public void onAdLoaded() 
	   {
		   Log.d("www.repack.example", "onAdLoaded");
		   UnitySendMessage("RRAdNetworkMediationManager", "onAdLoaded", "");		   		   
		   
		   // Only acts when the AdView itself is visible. createBanner hides just the layout, so a
		   // fresh AdView passes this check. After hideBanner(true), a reload leaves both the
		   // AdView and the layout hidden.
		   if (adView.getVisibility() == AdView.VISIBLE)   {			   
			   // _mediumActivityAdded is reset by createBanner, so later refreshes of the same
			   // banner don't start the splash activity again.
			   if (_showBackgroundSplash && !_mediumActivityAdded){
				   _mediumActivityAdded = true;
				   Intent splashIntent = new Intent(getActivity(), MediumAdBackgroundSplash.class);
				   // The Intent carries no extras, so the layout and the callback interface are
				   // passed through static fields that must be set before startActivity.
				   MediumAdBackgroundSplash.bannerLayout = _layout;
				   MediumAdBackgroundSplash.mediumBannerInterface = instance();
				   getActivity().startActivity(splashIntent);				   
			   }
			   
			   if (_layout != null)
				   _layout.setVisibility(View.VISIBLE);
			   
			   // Posts a further UI task that makes the AdView visible and requests a layout pass.
			   RRAdNetworkMediation.this.hideBanner(false);
			   
			   Log.d("www.repack.example", " AdView is visible now ... ");
		   }

	   }

	   @Override
	   public void onAdOpened() 
	   {
		   Log.d("www.repack.example", "onAdOpened");
		   UnitySendMessage("RRAdNetworkMediationManager", "onAdOpened", "");
	   }
    }

	/**
	 * Relays interstitial events to Unity under interstitial-specific message names.
	 */
	private final class InterstitialListener extends AdListener 
	{

	   @Override
	   public void onAdClosed()
	   {
		   // Dropping the reference on close makes isInterstitalReady return false and
		   // displayInterstital do nothing until requestInterstital is called again.
		   _interstitial.setAdListener(null);
		   _interstitial = null;
		   Log.d("www.repack.example", "interstitialDismissingScreen");
		   UnitySendMessage("RRAdNetworkMediationManager", "interstitialDismissingScreen", "");
	   }

	   @Override
	   public void onAdFailedToLoad(int errorCode) 
	   {
		   String message = "onAdFailedToLoad: " + getErrorReason(errorCode);
		   Log.d("www.repack.example", message);
		   UnitySendMessage("RRAdNetworkMediationManager", "interstitialFailedToReceiveAd", message);
		   
	   }

	   @Override
	   public void onAdLeftApplication()
	   {
		   Log.d("www.repack.example", "interstitialLeavingApplication");
		   UnitySendMessage("RRAdNetworkMediationManager", "interstitialLeavingApplication", "");
	   }

	   @Override
	   public void onAdLoaded()
	   {
		   Log.d("www.repack.example", "interstitial: onAdLoaded");
		   // The payload is the ad unit id of the interstitial that loaded.
		   UnitySendMessage("RRAdNetworkMediationManager", "interstitialReceivedAd", _interstitial.getAdUnitId());
	   }

	   @Override
	   public void onAdOpened() 
	   {
		   Log.d("www.repack.example", "interstitial:interstitialPresentingScreen");
		   UnitySendMessage("RRAdNetworkMediationManager", "interstitialPresentingScreen", "");
	   }
	}
	
   /**
    * These three are resolved once in instance(). They stay null when the Unity player class can't
    * be found; getActivity then falls back to _activity, and UnitySendMessage only logs.
    */
   private static Class<?> _unityPlayerClass; 
   private static Field _unityPlayerActivityField;
   private static Method _unitySendMessageMethod;
   private static RRAdNetworkMediation _instance;
   /**
    * Fallback activity returned by getActivity when the reflected field is missing or unreadable.
    * If both are unavailable, every getActivity().runOnUiThread call throws NullPointerException.
    */
   public static Activity _activity;
   
   /**
    * Banner container. prepLayout creates it; destroyBanner and onMediumBannerClosed set it to
    * null.
    */
   protected RelativeLayout _layout = null;
   /**
    * Added to every banner and interstitial request; rewarded requests don't use it. It only
    * grows, through setTestDevices.
    */
   public Set<String> _testDevices = new HashSet<String>();   
   private AdView adView;
   private InterstitialAd _interstitial = null;
   /**
    * Ensures MediumAdBackgroundSplash starts at most once per banner; createBanner clears it.
    */
   private boolean _mediumActivityAdded = false;
   private RewardedVideoAd mRewardAd = null;
   /**
    * Only checked for null by createBanner.
    */
   private String APP_KEY = null;

   /**
    * -1 means unset. Only values 0 to 2 are added to requests.
    */
   int gender = -1;
   private Date birthday = null;
   
   private boolean _showBackgroundSplash = false;
   
   /**
    * Written on the UI thread by the isInterstitalReady runnable and read by the caller that waits
    * for it.
    */
   private boolean _interstitialIsLoaded;
   private boolean _tagForChildDirectedTreatment;
   
   /**
    * Creates the singleton lazily. On the first call it looks up Unity's player class, its static
    * currentActivity field and its static UnitySendMessage method by reflection. A failed lookup
    * is logged and leaves the remaining fields null, but the instance is created anyway.
    */
   public static RRAdNetworkMediation instance()
   {
      if (_instance == null)
      {
         try
         {
            _unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
            _unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
            _unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
         }
         catch( ClassNotFoundException e )
         {
            Log.i( "www.repack.example", "could not find UnityPlayer class: " + e.getMessage() );
         }
         catch( NoSuchFieldException e )
         {
            Log.i( "www.repack.example", "could not find currentActivity field: " + e.getMessage() );
         }
         catch( Exception e )
         {
            Log.i( "www.repack.example", "unkown exception occurred locating getActivity(): " + e.getMessage() );
         }
         
         _instance = new RRAdNetworkMediation();
      }
      
      return _instance;
   }
   
   /**
    * For a static field, Field.get ignores its argument. Any exception while reading it is logged,
    * and _activity is returned instead.
    */
   private static Activity getActivity()
   {
      if (_unityPlayerActivityField != null) {
          try {
              return (Activity) _unityPlayerActivityField.get( _unityPlayerClass );
          } catch( Exception e ) {
              Log.i( "www.repack.example", "error getting currentActivity: " + e.getMessage() );
          }
      }
	     
	  return _activity;
   }
   
   /**
    * Invokes the static Unity method with a null receiver. When the method wasn't found, the
    * message is only logged and never reaches the game.
    */
   private void UnitySendMessage( final String gameObject, final String method, final String message )
   {
	      if( _unitySendMessageMethod != null )
	      {
	         try
	         {
	               Log.i( "www.repack.example", "UnitySendMessage calling: " + method + "(" + message + ")" );
	               _unitySendMessageMethod.invoke( null, gameObject, method, message ); 
	         }
	         catch( IllegalArgumentException e )
	         {
	            Log.i( "www.repack.example", "could not find UnitySendMessage method: " + e.getMessage() );
	         }
	         catch( IllegalAccessException e )
	         {
	            Log.i( "www.repack.example", "could not find UnitySendMessage method: " + e.getMessage() );
	         }
	         catch( InvocationTargetException e )
	         {
	            Log.i( "www.repack.example", "could not find UnitySendMessage method: " + e.getMessage() );
	         }
	      }
	      else
	      {
	         Log.i( "www.repack.example", "UnitySendMessage: " + gameObject + ", " + method + ", " + message );
	      }
   }
   
   /**
    * Maps the game's banner codes 0 to 4 to SDK sizes; any other code keeps SMART_BANNER. For
    * example, 1 gives MEDIUM_RECTANGLE (300x250 dp).
    */
   private AdSize getAdSize(int bannerType)
   {
	   AdSize size = AdSize.SMART_BANNER;
	   switch (bannerType) {
	   case 0:
		   size = AdSize.BANNER;
		   break;
           
       case 1:
    	   size = AdSize.MEDIUM_RECTANGLE;
		   break;
           
       case 2:
    	   size = AdSize.FULL_BANNER;
		   break;
           
       case 3:
    	   size = AdSize.LEADERBOARD;
		   break;
           
       case 4:
    	   size = AdSize.SMART_BANNER;
		   break;           
		
	   default:
		   break;
	   }
	   
	   return size;
   }
   
   /**
    * Forwards to the AdView on the UI thread; does nothing while no banner exists.
    */
   public void pause() 
   {
      getActivity().runOnUiThread( new Runnable()
      {
         @Override
         public void run() 
         {
            if ( adView != null )
            	adView.pause();
         }
      });
	}

   public void resume() 
   {
		getActivity().runOnUiThread( new Runnable()
	    {
	         @Override
	         public void run() 
	         {
	            if ( adView != null )
	           	    adView.resume();
	         }
	    });
	}
   
   /**
    * Stores the key only. createBanner refuses to run while it is null.
    */
   public void init(String key)
   {
	   this.APP_KEY = key;
   }
   
   /**
    * True only when the screen size class is exactly LARGE and density is at least DENSITY_DEFAULT
    * (160 dpi). An XLARGE screen, or a LARGE screen at 120 dpi, returns false.
    */
   public boolean isLargeDevice() 
   {
            Activity activity = getActivity(); 
            final boolean large =
                ((activity.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_LARGE);
            if (large)
            {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                return (metrics.densityDpi >= DisplayMetrics.DENSITY_DEFAULT );
            }
           return false;
	}
   
   /**
    * Same test for the XLARGE class only, so this and isLargeDevice never both return true.
    */
   public boolean isXLargeDevice() 
   {
            Activity activity = getActivity(); 
            final boolean xLarge =
                ((activity.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_XLARGE);
            if (xLarge)
            {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                return (metrics.densityDpi >= DisplayMetrics.DENSITY_DEFAULT );
            }
           return false;
	}
   
   /**
    * Height in pixels once laid out; 0 before layout or when no banner exists.
    */
   public float getAdViewHeight()  
   {
	   return adView == null ? 0 : adView.getHeight();
   }
   
   /**
    * Codes without a case return an empty string.
    */
   public String getErrorReason(int errorCode) 
   {
	   String errorReason = "";
	   switch (errorCode) {
	   case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		   errorReason = "Internal error";
		   break;
	   case AdRequest.ERROR_CODE_INVALID_REQUEST:
		   errorReason = "Invalid request";
		   break;
	   case AdRequest.ERROR_CODE_NETWORK_ERROR:
		   errorReason = "www.repack.example";
		   break;
	   case AdRequest.ERROR_CODE_NO_FILL:
		   errorReason = "No fill";
		   break;
	   }
	   return errorReason;
   }
   
   /**
    * In splash mode a back press tears the banner down; otherwise it is only logged.
    */
   public void backButtonPressed() 
   {
      Log.d("CustomAds", "back button pressed");	
      if (_showBackgroundSplash)
      {
	      Log.d("CustomAds", "destroy start");
	      destroyBanner();
      }
   }
   
   /**
    * Reuses an existing layout by detaching it from its current parent first, so it can be
    * attached again. Alignment 0 to 2 is the top row (left, centre, right), 3 is the centre, and 4
    * to 6 is the bottom row. Any other value leaves gravity at 0; for example, 5 gives
    * BOTTOM|CENTER_HORIZONTAL.
    */
   protected void  prepLayout(int  alignment)
   {
           int gravity = 0;
           if (_layout == null)
               _layout = new RelativeLayout(getActivity());
           else
           {
                FrameLayout parent = (FrameLayout)_layout.getParent();
                if (parent != null) parent.removeView(_layout);
           }
           switch (alignment)
           {
               case 0: gravity = Gravity.TOP|Gravity.LEFT; break;
               case 1: gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL; break;
               case 2: gravity = Gravity.TOP|Gravity.RIGHT; break;
               case 3: gravity = Gravity.CENTER; break;
               case 4: gravity = Gravity.BOTTOM|Gravity.LEFT; break;
               case 5: gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL; break;
               case 6: gravity = Gravity.BOTTOM|Gravity.RIGHT; break;
           }
           
           _layout.setGravity(gravity);
       }
   
   /**
    * Only a showBackgroundSplash value of 1 turns the splash mode on. Both flags are set on the
    * calling thread before the UI task runs.
    */
   public void createBanner(final String adUnitId, final int banner, final int alignment, int showBackgroundSplash) 
   {
      if ( APP_KEY == null ) 
      {
    	 Log.i("www.repack.example", "APP_KEY null or another ad is loading!");
      } 
      else 
      { 
    	this._mediumActivityAdded = false;
    	this._showBackgroundSplash = showBackgroundSplash == 1;
    	
        // everything has to be done on the main thread  
        getActivity().runOnUiThread( new Runnable()
        {
        	public void run()
        	{								
	            // This task already runs on the UI thread, so destroyBanner's runOnUiThread runs
	            // its work at once. That nulls _layout and adView before prepLayout builds a fresh
	            // layout.
	            if (adView != null || _showBackgroundSplash) 
	            	destroyBanner();            		 
	             
	            prepLayout(alignment);
	            
	            AdSize size = getAdSize(banner);
	            
	            adView = new AdView( getActivity() );
	            adView.setAdSize( size );
	            adView.setAdUnitId(adUnitId);
	            adView.setBackgroundColor(Color.BLACK);  	           		           
	            
	            
	            // The layout stays invisible until BannerAdListener.onAdLoaded shows it, so an
	            // empty frame is never displayed.
	            RRAdNetworkMediation.this._layout.setVisibility(View.INVISIBLE); 
				// AdSize reports dp, so both sides are converted to pixels for the LayoutParams.
				int pixel_width  = (int)RRMediationUtils.dpToPixel(getActivity(), size.getWidth());
				int pixel_height = (int)RRMediationUtils.dpToPixel(getActivity(), size.getHeight());

	            _layout.addView(RRAdNetworkMediation.this.adView, new ViewGroup.LayoutParams(pixel_width,pixel_height));
	                          
	            
	            // In splash mode the layout is not attached here; MediumAdBackgroundSplash
	            // receives it through its static field.
	            if (!_showBackgroundSplash)
	            	getActivity().addContentView(_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	            
	            // The listener is attached before refreshAd posts the load, so the load callbacks
	            // reach it.
	            adView.setAdListener(new BannerAdListener());
	            refreshAd();      
        	}
        } );   
      }
   }
   
	/**
	 * Builds a new request from the current targeting each time, so changes to test devices,
	 * gender, birthday or the child flag apply from the next refresh. Does nothing when there is
	 * no banner.
	 */
	public void refreshAd() 
	{
		if (adView != null)
		{			
			getActivity().runOnUiThread( new Runnable() 
			{	
				@Override
				public void run() 
				{
					AdRequest.Builder builder = new AdRequest.Builder();
					Iterator<String> iter = _testDevices.iterator();
					while( iter.hasNext() )
					{
						String testDevice = iter.next();
						builder.addTestDevice(testDevice);
					}
					
					// Only a true flag is sent; false leaves the tag unset instead of sending
					// false.
					if ( _tagForChildDirectedTreatment )
						builder.tagForChildDirectedTreatment( _tagForChildDirectedTreatment );
					
					if (gender >= 0 && gender <= 2)
						builder.setGender(gender);
					
					if (birthday != null)
						builder.setBirthday(birthday);
					
					AdRequest request = builder.build();
					
					adView.loadAd(request);	
				}
			});		     
		}
	}
	
   /**
    * Reports a conversion on the UI thread, passing the id, label, value and repeat flag through
    * unchanged.
    */
   public void conversionReport( final String id, final String labelId, final String convValue, final boolean repeat ) 
   {
	   getActivity().runOnUiThread( new Runnable()
	   {
	         @Override
	         public void run() 
	         {
	        	 AdWordsConversionReporter.reportWithConversionId(getActivity(), id, labelId, convValue, repeat );
	         }
	   });      
   }
   
   public void setTagForChildDirectedTreatment(boolean forChildDirectedTreatment)
   {
	   _tagForChildDirectedTreatment = forChildDirectedTreatment;
   }
   
   /**
    * Empties and hides the layout, detaches it from its parent, destroys the AdView and nulls both
    * fields. After that, hideBanner and refreshAd do nothing, and getAdViewHeight returns 0.
    */
   public void destroyBanner()  
   {
      getActivity().runOnUiThread( new Runnable()
      {
         @Override
         public void run() 
         {
        	 if ( _layout != null )
        	 {
        		 _layout.removeAllViews();
        		 _layout.setVisibility(View.INVISIBLE);
        		 ViewGroup parent = (ViewGroup)_layout.getParent();
        		 if ( parent != null ) 
        		     parent.removeView( _layout );
        	 }
        	 
			if ( adView != null ) 
			{
					ViewGroup parent = (ViewGroup)adView.getParent();
					if ( parent != null )
						parent.removeView(adView);
					
					adView.destroy();			
			}
			_layout = null;
			adView = null;
         }
      });
   }
   
   /**
    * Toggles only the AdView, not the layout. requestLayout makes the container measure again
    * after the change.
    */
   public void hideBanner(final boolean shouldHide) 
   {	
      if ( adView != null ) 
      {
	      getActivity().runOnUiThread( new Runnable()
	      {
	        @Override
	        public void run() 
	        {
	           if ( shouldHide )
		          adView.setVisibility(AdView.INVISIBLE);					      		            		            			
	           else
		          adView.setVisibility(AdView.VISIBLE);		            
	           
	           if (_layout != null)
	        	   _layout.requestLayout();           
	        }
	        
	      });
      }
   }
   
   /**
    * Detaches any earlier interstitial's listener before replacing it, so only the newest one
    * reports events. This object is also registered as the Play Store purchase listener, with a
    * null public key.
    */
   public void requestInterstital( final String unitId)   
   {
      getActivity().runOnUiThread( new Runnable()
      {
         @Override
         public void run() 
         {
        	if (_interstitial != null) 
        	{
        		_interstitial.setAdListener(null);
        		_interstitial = null;		
        	}
					
			_interstitial = new InterstitialAd(getActivity());
			_interstitial.setAdUnitId(unitId); 				
			_interstitial.setAdListener(new InterstitialListener());
			_interstitial.setPlayStorePurchaseParams(RRAdNetworkMediation.this, null);
			
			
			AdRequest.Builder builder = new AdRequest.Builder();
			Iterator<String> iter = _testDevices.iterator();
			while( iter.hasNext() )
			{
				String testDevice = iter.next();
				builder.addTestDevice(testDevice);
			}
			
			
			if ( _tagForChildDirectedTreatment )
			   builder.tagForChildDirectedTreatment( _tagForChildDirectedTreatment );
			
			if (gender >= 0 && gender <= 2)
				builder.setGender(gender);
			
			if (birthday != null)
				builder.setBirthday(birthday);
			
			_interstitial.loadAd(builder.build());			
         }         
         
      });
   }
   
   /**
    * Shows the ad only if it has finished loading; otherwise the call has no effect.
    */
   public void displayInterstital() 
   {
      if ( _interstitial != null ) 
      {
	      getActivity().runOnUiThread( new Runnable()
	      {
	         @Override
	         public void run()
	         {
	              if (_interstitial.isLoaded())
	            	  _interstitial.show();
	         }
	         
	      });
      }
      
   }
   
   /**
    * Result slot for isRewardVideoLoaded, written on the UI thread.
    */
   boolean videoLoaded = false;
   
   /**
    * Blocks the caller until the UI thread has read isLoaded. It must be called from a thread
    * other than the UI thread: there, runOnUiThread runs the check at once, and its notify comes
    * before wait begins.
    */
   public boolean isRewardVideoLoaded()
   {
	    Runnable checkReadyRunnable = new Runnable() 
        {
          public void run() 
          {
             if ( mRewardAd != null ) 
             {
            	RRAdNetworkMediation.this.videoLoaded = RRAdNetworkMediation.this.mRewardAd.isLoaded();
             }
             // always wake the waiting caller, even when no video was requested yet
             synchronized( this )
             {
                notify();
             }
          }
       };
       
       // Reset first, so false is returned when no rewarded ad has been created.
       this.videoLoaded = false;
       
       // The lock is held before posting, so the runnable's synchronized block can't notify until
       // wait has released the monitor.
       synchronized( checkReadyRunnable )
       {
          try
          {
             getActivity().runOnUiThread( checkReadyRunnable );
             checkReadyRunnable.wait();
          }
          catch( Exception e )
          {
             Log.i( "www.repack.example", "exception checking for RewardVideo.isLoaded flag: " + e );
          }
       }
       return this.videoLoaded;
   }
   
   /**
    * Creates the shared rewarded ad instance once, with a generated user id and this object as
    * listener. Each call then loads a plain request with no test devices or targeting.
    */
   public void requestRewardVideoAd(final String unitID)
   {
	   getActivity().runOnUiThread( new Runnable() 
	   {		
		   @Override
		   public void run() 
		   {
			   if(mRewardAd == null) 
			   {
				   mRewardAd = MobileAds.getRewardedVideoAdInstance(getActivity());
				   mRewardAd.setUserId(RRMediationUtils.getAutoGenerated(getActivity()));
				   mRewardAd.setRewardedVideoAdListener( RRAdNetworkMediation.this);
			   }
			   AdRequest adRequest =  new AdRequest.Builder().build();
               Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);

               // The AdMob extras bundle may be null; only when it exists is the _noRefresh flag
               // added.
               if ( extras != null )
                  extras.putBoolean( "_noRefresh", true );
               
			   mRewardAd.loadAd(unitID, adRequest);
		   }
	   });
   }
   
   /**
    * Shows the video only once one has been requested and has loaded.
    */
   public void displayRewardVideo() 
   {
      getActivity().runOnUiThread( new Runnable()
      {
         @Override
         public void run()
         {
                 if(mRewardAd != null && mRewardAd.isLoaded() ) {
           	      mRewardAd.show();
                 }
          }
         
      });
   }
   
   /**
    * Returns false at once, without a thread hop, when no interstitial has been requested.
    * Otherwise it uses the same lock-then-wait handshake as isRewardVideoLoaded.
    */
   public boolean isInterstitalReady()
   {
      if ( _interstitial != null ) 
      {
         Runnable checkReadyRunnable = new Runnable() 
         {
            public void run() 
            {
               // The UI thread may have cleared the interstitial in onAdClosed after the caller's
               // check, so it is checked again here.
               if ( _interstitial != null ) 
               {
                  RRAdNetworkMediation.this._interstitialIsLoaded = RRAdNetworkMediation.this._interstitial.isLoaded();
               }
               synchronized( this )
               {
                  notify();
               }
            }
         };
         
         _interstitialIsLoaded = false;
         
         synchronized( checkReadyRunnable )
         {
            try
            {
               getActivity().runOnUiThread( checkReadyRunnable );
               checkReadyRunnable.wait();
            }
            catch( Exception e )
            {
               Log.i( "www.repack.example", "exception checking for interstitial.isLoaded flag: " + e );
            }
         }
         
         return _interstitialIsLoaded;
      } 
      else 
      {
         return false;
      }
   }
   
	/**
	 * Skips ids already in the set. The emulator id is added once when the array has at least one
	 * entry; an empty array adds nothing.
	 */
	public void setTestDevices(String[] deviceids) 
	{
		Log.i("www.repack.example", "setting: " + deviceids.length + " test devices");
		for(int i=0;i<deviceids.length;i++) 
		{
			if (!_testDevices.contains(deviceids[i]))
				_testDevices.add(deviceids[i]);
			if (!_testDevices.contains(AdRequest.DEVICE_ID_EMULATOR))
				_testDevices.add(AdRequest.DEVICE_ID_EMULATOR);
		}
		Log.i("www.repack.example", "total test devices: " + _testDevices.size());
	}
	
	/**
	 * An out-of-range value clears targeting: setGender(5) leaves gender at -1, so no gender is
	 * sent.
	 */
	public void setGender(int gen)
	{
		gender = -1;
		if (gen >= 0 && gen <= 2)
			this.gender = gen;
	}
	
	/**
	 * The month goes to GregorianCalendar unchanged, which counts from 0 for January and is
	 * lenient, so a month of 12 rolls into the next year. The new date is used from the next
	 * request on.
	 */
	public void setBirthday(int day,int month, int year)
	{
		this.birthday = null;
		Calendar cal = new GregorianCalendar(year, month, day);
		birthday = cal.getTime();
	}
	
	/**
	 * Uses the system display density and truncates. At density 1.5, 50 dp gives 75 px and 3 dp
	 * gives 4 px.
	 */
	public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }
	
	/**
	 * The inverse, also truncated: at density 1.5, 75 px gives 50 dp and 4 px gives 2 dp.
	 */
	public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

	@Override
	public boolean isValidPurchase(String signedData) 
	{
		Log.d("www.repack.example", " isValidPurchase ->>>>" + signedData);
	        boolean isValidated = true; 
	        return isValidated;
	}

	/**
	 * Handles the purchase result that the ads SDK reports for an interstitial.
	 */
	@Override
	public void onInAppPurchaseFinished(InAppPurchaseResult iapResult) 
	{
		Log.i("Iap-Ad", "onInAppPurchaseFinished Start");
			
		int resultCode = iapResult.getResultCode();
		Log.i("Iap-Ad", "result code: " + resultCode);

		String sku = iapResult.getProductId();
		
		if (resultCode == Activity.RESULT_OK) 
		{
			Log.i("Iap-Ad", "purchased product id: " + sku);		
			
			// A missing RESPONSE_CODE extra defaults to 0, so it counts as
			// BILLING_RESPONSE_RESULT_OK.
			int _responseCode = iapResult.getPurchaseData().getIntExtra("RESPONSE_CODE", 0);
			String _data = iapResult.getPurchaseData().getStringExtra("INAPP_PURCHASE_DATA");
			 
			Log.i("Iap-Ad", "response code: " + _responseCode);
			Log.i("Iap-Ad", "purchase data: " + _data);				
			// The purchase is finished before Unity is told. Unity receives the SKU only when the
			// response code is OK; other outcomes are just logged.
			iapResult.finishPurchase();
			
			if (_responseCode == BILLING_RESPONSE_RESULT_OK)
				UnitySendMessage("www.repack.example", "onInAppPurchaseFinished", sku);
		} 
		else 
		{
			Log.w("Iap-Ad", "Failed to purchase product: " + sku);
		}
		Log.i("Iap-Ad", "onInAppPurchaseFinished End");
	}
	

	/**
	 * Called through RRMediumBannerInterface when the splash screen closes. Dropping the layout
	 * makes the next prepLayout build a new one, and Unity gets the same onAdClosed message as for
	 * a normal banner close.
	 */
	@Override
	public void onMediumBannerClosed() 
	{
		this._layout = null;
		Log.d("www.repack.example", "::: onAdClosed");
		UnitySendMessage("RRAdNetworkMediationManager", "onAdClosed", "");
	}

	@Override
	public void onRewarded(RewardItem reward) {
		Log.i("REWARD_VIDEO", "onRewarded: Reward Type: " + reward.getType() + " Amount: " + reward.getAmount());
		// The payload is "type,amount"; for example, type coins with amount 10 is sent as
		// "coins,10".
		UnitySendMessage("www.repack.example", "onRewarded", reward.getType() + "," + reward.getAmount());
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.i("REWARD_VIDEO", "onRewardedVideoAdClosed");
		UnitySendMessage("www.repack.example", "onRewardedVideoAdClosed", "");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		Log.i("REWARD_VIDEO", "onRewardedVideoAdFailedToLoad: Code " + errorCode);
		// Sends the raw error code, not the getErrorReason text used for banners and
		// interstitials.
		UnitySendMessage("www.repack.example", "onRewardedVideoAdFailedToLoad", "Reward Video error with code: " + errorCode);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Log.i("REWARD_VIDEO", "onRewardedVideoAdLeftApplication");
		UnitySendMessage("www.repack.example", "onRewardedVideoAdLeftApplication", "");
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Log.i("REWARD_VIDEO", "onRewardedVideoAdLoaded");
		UnitySendMessage("www.repack.example", "onRewardedVideoAdLoaded", "");
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Log.i("REWARD_VIDEO", "onRewardedVideoAdOpened");
		UnitySendMessage("www.repack.example", "onRewardedVideoAdOpened", "");
	}

	@Override
	public void onRewardedVideoStarted() {
		Log.i("REWARD_VIDEO", "onRewardedVideoStarted");
		UnitySendMessage("www.repack.example", "onRewardedVideoStarted", "");
	}
}
