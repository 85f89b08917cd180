/*
 * Relays in-app billing results to whichever PurchaseObserver is currently registered and keeps
 * purchase state in the local purchase database, the default shared preferences and a remote
 * server. register and unregister swap one static observer, and each callback is a no-op while
 * none is set. purchaseResponse does its work on a new thread: it updates the database, notifies
 * the observer under the class lock, then writes the premium flags and reports the state change to
 * the server. The server request identifies the device by a code that generateProductId derives
 * from the value getIMEI returns.
 */
package com.melmeto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.melmeto.data.PurchaseDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ResponseHandler {
    private static final String TAG = "ResponseHandler";
    /**
     * The single observer shared by every callback; it is replaced or cleared under the class
     * lock, the same lock purchaseResponse holds while it notifies.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // The argument is ignored, so whatever observer is current is cleared, even if another one
        // registered later.
        sPurchaseObserver = null;
    }

    public static void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }

    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    /**
     * Returns at once; the database write, preference edits and blocking network call all run on
     * the new thread, so callers may invoke this from the main thread.
     */
    public static void purchaseResponse(final Context context, final Consts.PurchaseState purchaseState, final String productId, final String orderId, final long purchaseTime, final String developerPayload) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseDatabase db = new PurchaseDatabase(context);
                // The row index returned by the database is forwarded to the observer so that it
                // can locate the updated entry.
                int index = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
                db.close();
                // The lock keeps register or unregister from changing the observer between the
                // null check and the call.
                synchronized (ResponseHandler.class) {
                    if (ResponseHandler.sPurchaseObserver != null) {
                        ResponseHandler.sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, index, purchaseTime, developerPayload);
                    }
                }
                // Only PURCHASED, REFUNDED and CANCELED change preferences or reach the server;
                // any other state only updates the database and notifies the observer.
                if (Consts.PurchaseState.PURCHASED == purchaseState) {
                    SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = app_preferences.edit();
                    editor.putString("premiumstatus", "purchased");
                    // commit writes synchronously, which is acceptable here because this runs on
                    // the background thread.
                    editor.commit();
                    ResponseHandler.updateonServer("purchased", productId, orderId, "" + purchaseTime, context);
                }
                // A refund drops the premium status back to trial and empties the no2 to no5 and
                // setpassword entries, so those settings do not survive losing premium.
                if (Consts.PurchaseState.REFUNDED == purchaseState) {
                    SharedPreferences app_preferences2 = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor2 = app_preferences2.edit();
                    editor2.putString("premiumstatus", "trial");
                    editor2.putString("no2", "");
                    editor2.putString("no3", "");
                    editor2.putString("no4", "");
                    editor2.putString("no5", "");
                    editor2.putString("setpassword", "");
                    editor2.commit();
                    ResponseHandler.updateonServer("refunded", productId, orderId, "" + purchaseTime, context);
                }
                // Cancellation resets the same keys as a refund; only the state string sent to the
                // server differs.
                if (Consts.PurchaseState.CANCELED == purchaseState) {
                    SharedPreferences app_preferences3 = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor3 = app_preferences3.edit();
                    editor3.putString("premiumstatus", "trial");
                    editor3.putString("no2", "");
                    editor3.putString("no3", "");
                    editor3.putString("no4", "");
                    editor3.putString("no5", "");
                    editor3.putString("setpassword", "");
                    editor3.commit();
                    ResponseHandler.updateonServer("cancelled", productId, orderId, "" + purchaseTime, context);
                }
            }
        }).start();
    }

    /**
     * Performs blocking network I/O, so it has to run off the main thread, as it does when called
     * from purchaseResponse. A malformed URL or an I/O failure is caught here, so the caller is
     * never told whether the update reached the server.
     */
    public static void updateonServer(String purchasestate, String productid, String orderid, String purchasetime, Context mcontext) {
        try {
            String imei = getIMEI(mcontext);
            String regid = generateProductId(imei);
            // Every query value is URL-encoded as UTF-8, so order ids or product ids that contain
            // characters such as & or = cannot split the query string.
            String urlfinal = "http://www.premium-server.example/Android_App_premium/CallBlocker.aspx?regid=" + URLEncoder.encode(regid, "UTF-8") + "&purchasestate=" + URLEncoder.encode(purchasestate, "UTF-8") + "&productid=" + URLEncoder.encode(productid, "UTF-8") + "&orderid=" + URLEncoder.encode(orderid, "UTF-8") + "&purchasetime=" + URLEncoder.encode(purchasetime, "UTF-8") + "&request=" + URLEncoder.encode("update", "UTF-8");
            URL url = new URL(urlfinal);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer sb = new StringBuffer("");
            while (true) {
                // The response body is read to the end and joined without line breaks before the
                // stream is closed.
                String line = in.readLine();
                if (line != null) {
                    sb.append(line);
                } else {
                    in.close();
                    String result = sb.toString();
                    if (!result.startsWith("4")) {
                        result.startsWith("5");
                    }
                    return;
                }
            }
        } catch (MalformedURLException e) {
        } catch (IOException e2) {
        }
    }

    /**
     * Returns the telephony device id. When that is null, it returns a 15-character code instead:
     * "35" followed by the last digit of the length of each of 13 Build fields. For example, a
     * BOARD value of length 7 contributes the digit 7. Any exception leaves the result null.
     */
    private static String getIMEI(Context mxontext) {
        String IMEI = null;
        try {
            // "phone" is the value of Context.TELEPHONY_SERVICE.
            TelephonyManager telephonyManager = (TelephonyManager) mxontext.getSystemService("phone");
            IMEI = telephonyManager.getDeviceId();
            if (IMEI == null) {
                String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
                IMEI = m_szDevIDShort;
            }
        } catch (Exception e) {
        }
        return IMEI;
    }

    private static String getModel() {
        // Returns "error" if reading Build.MODEL throws.
        String model = "error";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
        }
        return model;
    }

    // Builds an id by shifting selected IMEI characters (digits by 3, letters by 3) and appending two raw ones
    public static String generateProductId(String imei) {
        // The input must have at least 13 characters, because indexes 2 and 4 and 7 through 12 are
        // read; a shorter string throws ArrayIndexOutOfBoundsException.
        String proid = "";
        // Lowercasing first means that uppercase letters map through the same a–z table.
        String s = imei.toLowerCase();
        String tempalphaoriginal = "abcdefghijklmnopqrstuvwxyz";
        String tempalphaconverted = "defghijklmnopqrstuvwxyzabc";
        String tempnumoriginal = "0123456789";
        String tempnumconverted = "3456789012";
        char[] imeitochar = s.toCharArray();
        char a1 = imeitochar[2];
        // Each of the six shifted positions follows the same rule: digits go through the numeric
        // table, letters through the alphabet table, and any other character becomes "a".
        if (Character.isDigit(a1)) {
            // The two tables are aligned by index, so the converted character is the one at the
            // position where the original was found. For example, '0' sits at index 0 and becomes
            // '3', while '8' becomes '1'.
            int tempindex = tempnumoriginal.indexOf("" + a1);
            proid = proid + tempnumconverted.substring(tempindex, tempindex + 1);
        } else if (Character.isLetter(a1)) {
            int tempindex2 = tempalphaoriginal.indexOf("" + a1);
            proid = proid + tempalphaconverted.substring(tempindex2, tempindex2 + 1);
        } else {
            proid = proid + "a";
        }
        char a2 = imeitochar[4];
        if (Character.isDigit(a2)) {
            int tempindex3 = tempnumoriginal.indexOf("" + a2);
            proid = proid + tempnumconverted.substring(tempindex3, tempindex3 + 1);
        } else if (Character.isLetter(a2)) {
            int tempindex4 = tempalphaoriginal.indexOf("" + a2);
            proid = proid + tempalphaconverted.substring(tempindex4, tempindex4 + 1);
        } else {
            proid = proid + "a";
        }
        char a3 = imeitochar[7];
        if (Character.isDigit(a3)) {
            int tempindex5 = tempnumoriginal.indexOf("" + a3);
            proid = proid + tempnumconverted.substring(tempindex5, tempindex5 + 1);
        } else if (Character.isLetter(a3)) {
            int tempindex6 = tempalphaoriginal.indexOf("" + a3);
            proid = proid + tempalphaconverted.substring(tempindex6, tempindex6 + 1);
        } else {
            proid = proid + "a";
        }
        char a4 = imeitochar[8];
        if (Character.isDigit(a4)) {
            int tempindex7 = tempnumoriginal.indexOf("" + a4);
            proid = proid + tempnumconverted.substring(tempindex7, tempindex7 + 1);
        } else if (Character.isLetter(a4)) {
            int tempindex8 = tempalphaoriginal.indexOf("" + a4);
            proid = proid + tempalphaconverted.substring(tempindex8, tempindex8 + 1);
        } else {
            proid = proid + "a";
        }
        char a5 = imeitochar[9];
        if (Character.isDigit(a5)) {
            int tempindex9 = tempnumoriginal.indexOf("" + a5);
            proid = proid + tempnumconverted.substring(tempindex9, tempindex9 + 1);
        } else if (Character.isLetter(a5)) {
            int tempindex10 = tempalphaoriginal.indexOf("" + a5);
            proid = proid + tempalphaconverted.substring(tempindex10, tempindex10 + 1);
        } else {
            proid = proid + "a";
        }
        char a6 = imeitochar[10];
        if (Character.isDigit(a6)) {
            int tempindex11 = tempnumoriginal.indexOf("" + a6);
            proid = proid + tempnumconverted.substring(tempindex11, tempindex11 + 1);
        } else if (Character.isLetter(a6)) {
            int tempindex12 = tempalphaoriginal.indexOf("" + a6);
            proid = proid + tempalphaconverted.substring(tempindex12, tempindex12 + 1);
        } else {
            proid = proid + "a";
        }
        // Characters 11 and 12 are appended unchanged. Traced example: "490154203237518" gives
        // shifted characters 3, 8, 3, 6, 5 and 6, followed by raw 7 and 5, so the result is
        // "38365675".
        char a7 = imeitochar[11];
        char a8 = imeitochar[12];
        return proid + a7 + a8;
    }

    /**
     * This overload handles a purchase request's response code and the one below handles a restore
     * request's; Java picks between them by the static type of the request argument.
     */
    public static void responseCodeReceived(Context context, BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    /**
     * The context parameter goes unused in both overloads; only the request and the response code
     * reach the observer.
     */
    public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }
}
