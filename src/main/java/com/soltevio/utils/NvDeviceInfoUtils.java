/*
 * Helpers that native code calls for device and app facts: a device ID string, OS and package
 * versions, carrier name, network types, store channel, and sensor support. They also unpack a ZIP
 * file into a folder and open a URL in a browser. Each helper gets its system services through the
 * activity passed to the constructor. Most catch exceptions and return a default string or false
 * instead of throwing.
 */
package com.soltevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NvDeviceInfoUtils {
	private Activity m_activity;
	
	private final static String TAG = "NvDeviceInfoUtils";//Debug tag
	
  public NvDeviceInfoUtils(Activity activity) {
   m_activity = activity;
  }
  
  /*
   * 获取设备唯一标示
   */
  public String getAndroidDeviceId() {
   // This default is kept only if getDeviceId returns a usable value; otherwise the fallback below
   // replaces it.
   String uniqueId = "00000000-0000-0000-0000-000000000000";
   TelephonyManager tm = (TelephonyManager) m_activity.getBaseContext()
     .getSystemService(Context.TELEPHONY_SERVICE);
   try {
    // getDeviceId can return null; then toString throws, the catch runs, and uniqueId is left
    // null, which sends control into the fallback.
    uniqueId = tm.getDeviceId();
    System.out.println(uniqueId.toString());
    
   } catch (Exception e) {
    System.out.println(e.toString()+"Device id is null");
   }
   // The fallback runs for an empty, "null" or null ID, on extra-large screens, or when one
   // character repeats, such as "000000". The result is then "Android-mac-<mac>" or
   // "Android-androidId-<id>".
   if("".equals(uniqueId) || "null".equals(uniqueId) || uniqueId == null || isTablet(m_activity) || isSameChars(uniqueId))
   {
	   try {
		    String mac = null;
		    WifiManager wifiMgr = (WifiManager) m_activity.getBaseContext()
		      .getSystemService(Context.WIFI_SERVICE);
		    WifiInfo info = (null == wifiMgr ? null : wifiMgr
		      .getConnectionInfo());
		    if (null != info)
		    {
		     mac = info.getMacAddress();
		     uniqueId = "mac-"+mac;
		    }
		
		    // With no Wi-Fi info, or an empty MAC, the ID falls through to the secure Android ID.
		    if("".equals(mac) || "null".equals(mac) || mac==null)
		    {
		     String android_id = Settings.Secure.getString(m_activity.getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		     uniqueId = "androidId-" + android_id;
		    }   
		   } catch (Exception e) {
		    System.out.println(e.toString()+"Device id is null");
		   }
   }
 
   return "Android-"+uniqueId;
  }
  
  public static boolean isTablet(Context context){ 
      // Only the XLARGE screen size class counts as a tablet; LARGE screens return false.
      return (context.getResources().getConfiguration().screenLayout  
              & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;  
  } 
  
  /**
   * 判断是否存在重复的字符串，如：0000000000，1111111
   * @param str
   * @return
   */
  public boolean isSameChars(String str){
	  // The do/while(false) lets break skip to the return; null or one-character input returns
	  // true, so getAndroidDeviceId treats it as unusable.
	  boolean result = true;
	  do{
		  if(str == null || str.length() < 2){
			  break;
		  }
		  char firstC = str.charAt(0);
		  for(int i=1; i<str.length(); i++){
			  if(str.charAt(i) != firstC){
				  result = false;
				  break;
			  }
		  }
	  }while(false);
	  return result;
  }
  
  public String getSystemVersion(){
	  return "Android "+Build.VERSION.RELEASE;
  }
  
  public String getOperatorName() {

         TelephonyManager tm = (TelephonyManager) m_activity.getBaseContext()
     .getSystemService(Context.TELEPHONY_SERVICE);

         String operator="Operator: null";
         try {       
          String IMSI = tm.getSubscriberId();
       
          // Only these fixed IMSI prefixes are mapped to carrier names; any other prefix leaves
          // "Operator: null", and a null IMSI throws inside the try and gives the same result.
          if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
           operator ="China Mobile"; 
          
          else if(IMSI.startsWith("46001"))
           operator ="China Unicom";       
      
          else if(IMSI.startsWith("46003"))
           operator ="China Telecom";         
 
         }
         
         catch
             (Exception e)
         {
         System.out.println(e.toString());       
         }
 
         return operator;
  }
        
  public String getPackageVersion()
  {
	  // If the package lookup fails, the version stays 0 and "0" is returned.
	  Integer currentVersion = 0;
         try
         {
		      PackageManager packageManager = m_activity.getBaseContext().
		      getPackageManager();
		      String pkName = m_activity.getBaseContext().getPackageName();
		      PackageInfo packageInfo = packageManager.
		                                getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS);
		      currentVersion =packageInfo.versionCode;
	          
         }
         catch (Exception e) 
          {
              System.out.println(e.toString());       
         }	
         return currentVersion.toString();
 	
   }
  
  public String getAllNetworkType()  
  {  
      ConnectivityManager connectMgr = (ConnectivityManager)m_activity.getApplicationContext()
                                             .getSystemService(Context.CONNECTIVITY_SERVICE);      
      // Each available network adds one tag followed by '&', for example "WIFI&3G&"; the result is
      // "" when none is available.
      NetworkInfo[] info = connectMgr.getAllNetworkInfo();  
      String strinfo = "";   
      for(int i=0; i<info.length; i++)
      { 
           if(info[i] != null && info[i].isAvailable())
           { 
	          if(info[i].getType() == ConnectivityManager.TYPE_WIFI)
	          {
	        	strinfo += "WIFI&";
	          }
	          else if ((info[i].getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)|| 
	                  (info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_GPRS)
	                  ||(info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_EDGE)) 
	          {
	        	  strinfo += "2G&";
	          }
	          else if ((info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_UMTS)|| 
	                  (info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_EVDO_0)|| 
	                  (info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_EVDO_A)||
	                  (info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_HSDPA)|| 
	                  (info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_HSUPA))
	          {
	        	  strinfo += "3G&";
	          }
	          else if  ((info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_LTE)|| 
	                  (info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_EHRPD)|| 
	                  (info[i].getSubtype() ==  TelephonyManager.NETWORK_TYPE_HSPAP))
	          {
	        	  strinfo += "4G&";
	          }
	          else
	        	  strinfo += "OTHER&";
	      
           }
      }
      return strinfo;
   }
  
  public String getActiveNetworkType()  
  {  
      ConnectivityManager connectMgr = (ConnectivityManager)m_activity.getApplicationContext()
                           .getSystemService(Context.CONNECTIVITY_SERVICE);      
      // Wi-Fi is tested first by type; mobile networks are then sorted by subtype into 2G, 3G or
      // 4G.
      NetworkInfo info = connectMgr.getActiveNetworkInfo();      
      if(info == null || !info.isAvailable())
        return "NONE";      
      if(info.getType() ==  ConnectivityManager.TYPE_WIFI)      
          return "WIFI";      
      else if (info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_CDMA || 
                  info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_GPRS||
                  info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_EDGE)      
          return "2G";      
      else if (info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_UMTS|| 
                  info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_EVDO_0|| 
                  info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_EVDO_A||
                  info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_HSDPA|| 
                  info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_HSUPA)      
          return "3G";      
      else if  (info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_LTE|| 
                  info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_EHRPD|| 
                  info.getSubtype() ==  TelephonyManager.NETWORK_TYPE_HSPAP)      
          return "4G"; 
      else            
          return "NONE";       
   }
  

   public String getMarket() {
      
	  int i = 0;
      Resources resources = m_activity.getResources();   
      AssetManager assetManager = resources.getAssets();
      String market = "Android store";

      try {
          // The channel is taken from a file name in the assets folder "market": any name
          // containing "txt" counts, and the part before its first '.' is used, so "abc.txt" gives
          // "abc". The last match wins, and with no match "Android store" is kept.
          String[] list = assetManager.list("market");
          for (String file : list) 
          {
        	   if (file.contains("txt") )
        	   {
        	          i = file.indexOf('.');
        	          
        	          if (i >= 0)
        	          {
        	                     market = file.substring(0,i);
        	                     System.out.println(market.toString());
        	          
        	          }
        	    }
        	 
          }
      } catch (Exception e) 
      {
          System.out.println(e.toString());
      } 
        return market;
   }
   
   
   /**
    * Paths are built by string concatenation, so destDir must end with a separator and zipdir is
    * relative to it; entry "a/b.txt" under "/d/" is written to "/d/a/b.txt".
    */
   public boolean unpackZip(String destDir, String zipdir)
   {       
	   InputStream zipfile;
	   boolean  result = false;
       try {
           zipfile = new FileInputStream(destDir+zipdir);
           ZipInputStream zis = new ZipInputStream(
                   new BufferedInputStream(zipfile));
           ZipEntry ze;
           int count;
           byte[] buffer = new byte[1024];
           while ((ze = zis.getNextEntry()) != null) {
               String filename = ze.getName();
               // An entry may only land inside destDir; "../" in its name rejects the archive.
               if (!new File(destDir + filename).getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                   zis.close();
                   throw new IOException("zip entry outside " + destDir + ": " + filename);
               }

               // Directory entries are created with all their parents; files are written straight
               // to their path, so their parent folders must come from earlier directory entries.
               if (ze.isDirectory()) {

                   File fmd = new File(destDir + filename);
                   fmd.mkdirs();
                   continue;
               }

               FileOutputStream fout = new FileOutputStream(
                       destDir + filename);
               while ((count = zis.read(buffer)) != -1) {
                   fout.write(buffer, 0, count);             
               }

               fout.close();
               zis.closeEntry();
           }

           zis.close();
           // true is returned only after every entry is written; any IOException, including a
           // rejected entry name, returns false.
           result =  true;
       } catch (IOException e) {
           e.printStackTrace();
       }
     
       return result;
   }
   
    public boolean isSupportSensor(int SENSOR_TYPE)
    {
	    SensorManager sm =(SensorManager)m_activity.getBaseContext().getSystemService(Context.SENSOR_SERVICE);  
	    // A type counts as supported when the device has a default sensor of that type.
	    Sensor sensor = sm.getDefaultSensor(SENSOR_TYPE);  
	     if(sensor==null)  
	     {  
	       return false;  //不支持
	     }
	     else
	     {
	      return true;    //支持
	     }
    }
   
   public void openBrowser(String webViewUri) 
   {
	   Uri uri = Uri.parse(webViewUri);
	   // ACTION_VIEW lets the system choose the app; startActivity throws
	   // ActivityNotFoundException if no app can handle the URI.
	   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	   m_activity.startActivity(intent); 
   }
   
   
}
