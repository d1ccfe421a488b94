/*
 * Static helpers used across the app: connectivity checks, conversion of UTC timestamps to the
 * device zone, drawing a rotated vehicle image with a centred overlay, and private versus company
 * shares of the routes in the static Routes.routes list. getPercentageCompany builds on
 * getPercentagePrivate, and both cut their result to two decimals through truncateDecimal. Apart
 * from reading Routes.routes and the static serverURL field, the methods keep no state.
 */
package com.ralnonia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralnonia.ui.Routes;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	 
	public static String serverURL = "https://service.mileage.example/Core.WebService/Main.asmx/";


	  /**
	   * Tries Wi-Fi, then mobile, then whatever network is active, returning true at the first one
	   * that is connected.
	   */
	  public static boolean isNetworkAvailable(Context cnx) {
	        ConnectivityManager connectivityManager 
	              = (ConnectivityManager) cnx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (wifiInfo != null && wifiInfo.isConnected()) {
	        	return true;
	        } else {
	        	 NetworkInfo mNetwork = connectivityManager.getNetworkInfo(connectivityManager.TYPE_MOBILE);        
	        	 if (mNetwork != null && mNetwork.isConnected())
	        		 return true;
	        	 else {
	        		 NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	        	 }
	        }
	    }
	  
	  /**
	   * Skips the Wi-Fi check, but a connected Wi-Fi network can still pass through the
	   * active-network fallback.
	   */
	  public static boolean isNetworkAvailableForLocation(Context cnx) {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) cnx.getSystemService(Context.CONNECTIVITY_SERVICE);
		         NetworkInfo mNetwork = connectivityManager.getNetworkInfo(connectivityManager.TYPE_MOBILE);        
		    	 if (mNetwork != null && mNetwork.isConnected())
		    		 return true;
		    	 else {
		    		 NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    		 return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		    	 }
		}
	  /**
	   * Reads systemtime as UTC and writes the same instant in the device's default zone with the
	   * same pattern. In a zone at UTC+2, a time of 10:00:00 comes back as 12:00:00. If parsing
	   * fails, the method returns the empty initial value.
	   */
	  public static String ChangeTimeZone(String systemtime )
	  {
		  String date = "";
		  
		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		  Date myDate;
			try {

				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				myDate = format.parse(systemtime);
				
				TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
				sdf.setTimeZone( timeZone );
				 date = sdf.format(myDate);
		} catch (ParseException e) {
			e.printStackTrace();
			}catch (Exception e) {
				
				e.printStackTrace();
			}
			Log.i("dattttttttte",date);
			return date;
	  }
	  
	  public static Bitmap combineImages(Bitmap carbmp, Bitmap compassbmp, double degree) { 
		    Bitmap cs = null; 

		    int width, height = 0; 

		      // The output is 8 pixels larger each way than the car image, so a 40x40 image gives
		      // a 48x48 bitmap.
		      width = carbmp.getWidth() + 8 ; 
		      height = carbmp.getHeight() + 8; 
		      
		      cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		      
		      Matrix matrix = new Matrix();
		      matrix.preScale(-1, 1);
		      matrix.setRotate((float) degree, carbmp.getWidth()/2, carbmp.getHeight()/2);
		      // Rotating around the image centre can make img larger than carbmp, which is why the
		      // overlay below is centred on img.
		      Bitmap img = Bitmap.createBitmap(carbmp, 0, 0, carbmp.getWidth(), carbmp.getHeight(),matrix, false);

		      Canvas comboImage = new Canvas(cs); 

		        comboImage.drawBitmap(img, 0f, 0f, null); 
		        // Integer division centres the overlay: with img 40 wide and compass 10 wide, x =
		        // 20 - 5 = 15.
		        comboImage.drawBitmap(compassbmp, (img.getWidth()/2 - compassbmp.getWidth()/2), ((img.getHeight()/2) - compassbmp.getHeight()/2), null);

			  	comboImage.save();
		    return cs; 
		} 
	  
	  public static double getPercentagePrivate()
	  {
		  double percentage =0.0;
		  
		  try
		  {	
			  // An empty list gives 0/0 as a float, which is NaN. truncateDecimal then throws on
			  // "NaN", the exception is caught, and the method returns 0.0; a null list also ends
			  // at 0.0.
			  int counttotal = Routes.routes.size();
			  int countprivate = 0;
			  
			  for (int i=0;i<Routes.routes.size();i++)
			  {
				  if(Routes.routes.get(i).isPrivate)
					  countprivate++;
			  }
			  Double proportionCorrect = 0.0;
	          // The cast to float avoids integer division. For example, 1 private route of 3 gives
	          // 33.333332, which truncates to 33.33.
	          float proportion = (((float) countprivate) / counttotal) * 100;
	          
	          proportionCorrect = truncateDecimal(proportion, 2);
			  percentage = proportionCorrect;
			  
		  }catch(Exception es){}
		  
		return percentage;
		  
	  }
	  
	  public static double getPercentageCompany()
	  {
		  double percentage =0.0;
		  
		  try{
			  
			  Double proportionCorrect = 0.0;
	          // 100 minus 33.33 is 66.67. Truncating again, through float and its string form,
	          // keeps 66.67; an empty route list yields 100.0.
	          proportionCorrect = (100 - getPercentagePrivate());
	          
	          proportionCorrect = truncateDecimal(proportionCorrect.floatValue(), 2);
			  percentage = proportionCorrect;
			  
		  }catch(Exception es){}
		  return percentage;
	  }
	  
	  // Cuts the value to the given decimal places, rounding toward zero
	  private static Double truncateDecimal(float value, int decimalPlace) {
		    
		    // Floor for positive values and ceiling for others both cut toward zero, and zero
		    // takes the else branch unchanged. Building the BigDecimal from String.valueOf uses
		    // the float's shortest decimal text, so 33.333332f becomes 33.33 without binary error.
		    if (value > 0) {
		        BigDecimal bd = new BigDecimal(String.valueOf(value));
		        return Double.valueOf(bd.setScale(decimalPlace, BigDecimal.ROUND_FLOOR).doubleValue());
		    }
		    else{
		        BigDecimal bd = new BigDecimal(String.valueOf(value));
		        return Double.valueOf(bd.setScale(decimalPlace, BigDecimal.ROUND_CEILING).doubleValue());
		    }
		 }
	    
}
