package com.brabetix.billing.midp;

/**
 * This class to encapsulate all the constants of MAS.
 */
public class MasUrl
{

   //client timed
   static public String CLIENT_TIMED_PURCHASE_BUTTON_LABEL = null;
   /**
    * These fields are static and not final, so any assignment changes the value for every user.
    * Each string here starts as null.
    */
   static public String CLIENT_TIMED_DECLINE_BUTTON_LABEL = null;
   static public String MAS_CLIENT_TIMED_EXPIRATION_URL = null;
   static public String DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE = null;

   //Mas subscription base billing url
   public static String MAS_SUBSCRIPTION_BASE_BILLING_URL = null;
   //Mas packet billing Base url
   public static String MAS_PACKET_BASE_BILLING_URL = null;
   //Ota notification record store
   public static String OTA_NOTIFICATION_RECORD_STORE = null;
   //Ota notification Url
   public static String OTA_NOTIFICATION_URL = null;
   // MAS base billing ExpirationDate
   public static long MAS_EXPIRATION_DATE = -1L;
   // MAS base billing Expiration Launches
   public static int MAS_EXPIRATION_LAUNCHES = 1;
   // MAS base billing Expiration DISPLAY_MESSAGE
   public static String DISPLAY_MESSAGE =
      "This trial application has expired. Please download the full version";
   // MAS base billing Expiration MAS_PERMITRUN_URL
   public static String MAS_PERMITRUN_URL =
      "http://mbox.monternet.com/4g/w?d=NOKIA6610&url=http%3A%2F%2Ff%2FMasCmd%3Fc%3DPermitRun%26key%3DYOUR_APP_KEY";

}
