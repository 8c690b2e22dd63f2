/*
 * Fetches a status page from a wifi base over HTTP with Basic authentication and pulls a version
 * segment out of it. The device model picks both the credentials and the version marker: models
 * containing "DX8" use the DX8 pair, all others the default pair. The response is read into one
 * string, the text between the marker and the next "&" is split on "-", and the second piece is
 * returned. Failures are not thrown; they come back as strings starting with "error:" or
 * "Exception:".
 */
package com.test.wifi;

import android.util.Base64;
import android.util.Log;

import com.test.system.ProductInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WifiBase {
  final static String web_user_name = "example_user";
  final static String web_user_name_DX8 = "Admin";  // F137U用户名
  final static String web_user_password = "<password>";
  final static String web_user_password_DX8 = "<password_dx8>"; // F137U密码
  final static String HostProtocol = "http://";
  final static String HostIP = "192.168.47.1";
  final static String INFOGET = "/info.htm";
  final static String INFOGET_DX8 = "/wifibase/getParam";
  final static String VERSION_KEY = "Firmware Version: ";// F137U版本号标示

  final static String VERSION_KEY_DX8 = "version";// F137U版本号标示

  private static final String TAG = "GetWifiBaseVersion";

  /**
   * Returns "" when the marker is not found or the version has fewer than two dash-separated
   * parts.
   */
  public static String getBaseVer(String UrlName) {
    String landiVer = "";
    HttpURLConnection conn = null;
    BufferedReader in = null;

    try {

      URL Url = new URL(UrlName);
      conn = (HttpURLConnection) Url.openConnection();
      conn.setRequestMethod("GET");

      String UP = "";
      String ModelNumber = ProductInfo.getModel();
      if (ModelNumber.contains("DX8")) {
        UP = web_user_name_DX8 + ":" + web_user_password_DX8;
      } else {
        UP = web_user_name + ":" + web_user_password;
      }
      // The header value is the Base64 of "user:password" built from the model-selected pair.
      String AuthBase64 = Base64.encodeToString(UP.getBytes(), Base64.DEFAULT);

      conn.setRequestProperty("Authorization", "Basic " + AuthBase64);
      conn.setDoInput(true);

      in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      String Line;
      String tempstr = "";
      // Lines are joined without separators, so the marker and the following "&" are searched in
      // the concatenated text.
      while ((Line = in.readLine()) != null) {
        tempstr += Line;
      }
      int index = 0;
      if (ModelNumber.contains("DX8")) {
        index = tempstr.indexOf(VERSION_KEY_DX8);
      } else {
        index = tempstr.indexOf(VERSION_KEY);
      }

      if (index > 0) {

        String Verstr = tempstr.substring(index);

        String LandiVer = "";

        if (ModelNumber.contains("DX8")) {
          // Example: a body containing "Firmware Version: 1.0-2.3&x" yields "1.0-2.3". If no "&"
          // follows the marker, substring throws and the result becomes an "Exception:" string.
          LandiVer = Verstr.substring(Verstr.indexOf(VERSION_KEY_DX8)
              + VERSION_KEY_DX8.length(), Verstr.indexOf("&"));
        } else {
          LandiVer = Verstr.substring(Verstr.indexOf(VERSION_KEY) + VERSION_KEY.length(),
              Verstr.indexOf("&"));
        }
        Log.i(TAG, "Version : " + LandiVer);// overall's version
        // "1.0-2.3" splits into the SDK part "1.0" and the test part "2.3", and only "2.3" is
        // kept; with no dash the result stays "".
        String[] Vers = LandiVer.split("-");
        if (Vers.length > 0) {
          for (int i = 0; i < Vers.length; i++) {
            if (i == 0)
              Log.i(TAG, "SDK Version : " + Vers[i]);
            else if (i == 1) {
              Log.i(TAG, "Test Version : " + Vers[i]);
              landiVer = Vers[i];
            }

          }
        }

      }
    } catch (IOException e) {
      Log.i(TAG, "IOException................................................");
      landiVer = "error:" + e.toString();
      e.printStackTrace();
      Log.i(TAG, "andiVer " + landiVer);

    } catch (Exception e) {

      Log.i(TAG, "Exception................................................");
      landiVer = "Exception:" + e.toString();
      e.printStackTrace();
      Log.i(TAG, "andiVer " + landiVer);
    } finally {
      Log.i(TAG, "finally................................................");
      if (null != in) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (conn != null) {
        conn.disconnect();
      }
      // The reader and connection are closed on every path before the collected value is returned.
      return landiVer;
    }
  }


}
