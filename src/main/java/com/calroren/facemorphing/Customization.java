/*
 * Picks the store links for the store selected in CUR_MARKET. Constructing a Customization creates
 * the matching inner class, whose constructor writes the static appMarketAddress and
 * appProMarketAddress, so both stay unset until an instance is made.
 */
package com.calroren.facemorphing;

class Customization {
	// Define Market			
	enum Markets {GOOGLE_PLAY, SAMSUNG_APPS, AMAZON, SLIDE_ME, ANDROID_PIT ,NO_MARKET};	
	/**
	 * Store build target, read only by the constructor, so it must be set before a Customization
	 * is created.
	 */
	public static Markets CUR_MARKET = Markets.GOOGLE_PLAY;
	
	/**
	 * Package ids of the app and of its pro edition, appended to each store's link prefix.
	 */
	public static String PACKAGE_ID = "com.calroren.facemorphing";
	public static String PACKAGE_ID_PRO = "com.calroren.facemorphing_hd";
	public static String SUPPORT_MAIL = "support@mail.example" ;
	public static String GOOGLE_PUBLISHER = "Sample Publisher";
	public static String SAMSUNG_SELLER_ID = "YOUR_SAMSUNG_SELLER_ID";
	public static String SLIDE_ME_PUBLISHER = "Sample Publisher";
	public static String appMarketAddress; // overwritten by the next subClass
	public static String appProMarketAddress;
	
	public Customization() // initialize based on Market
	{		
		// Market's constructor first clears both addresses and the subclass constructor then sets
		// them; NO_MARKET leaves them null.
		switch (CUR_MARKET)
		{
		case GOOGLE_PLAY: new GooglePlay(); break;
		case SAMSUNG_APPS: new SamsungApps(); break;
		case AMAZON: new Amazon(); break;
		case SLIDE_ME: new SlideMe(); break;
        case ANDROID_PIT: new AndroidPit(); break;
        case NO_MARKET: new Market(); break;
		}				
	}
		
	/**
	 * Base of the store classes; used alone it means no store, with both links null.
	 */
	class Market
	{
		public Market () {appMarketAddress = null;appProMarketAddress = null;}
	}
	
	class GooglePlay extends Market
	{
		public GooglePlay()
		{			
			appMarketAddress = "market://details?id=" + PACKAGE_ID;
			appProMarketAddress = "market://details?id=" + PACKAGE_ID_PRO;
		}		
	}
	
	class SamsungApps extends Market
	{
		public SamsungApps()
		{			
			appMarketAddress = "samsungapps://ProductDetail/" + PACKAGE_ID;
			appProMarketAddress = "samsungapps://ProductDetail/" + PACKAGE_ID_PRO;
		}		
	}
		
	class Amazon extends Market
	{
		public Amazon()
		{			
			appMarketAddress = "http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE_ID;
			appProMarketAddress = "http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE_ID_PRO;
		}		
	}
	
	class AndroidPit extends Market
	{
		public AndroidPit()
		{			
			appMarketAddress = "http://www.androidpit.com/en/android/market/apps/app/" + PACKAGE_ID;
			appProMarketAddress = "http://www.androidpit.com/en/android/market/apps/app/" + PACKAGE_ID_PRO;
		}		
	}
	
	class SlideMe extends Market
	{
		public SlideMe()
		{			
			appMarketAddress = "sam://details?id=" + PACKAGE_ID;
			appProMarketAddress = "sam://details?id=" + PACKAGE_ID_PRO;
		}		
	}
	
}
