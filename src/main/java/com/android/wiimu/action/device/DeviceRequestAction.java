/*
 * Sends HTTP GET commands to networked devices through OkHttpUtils and reports the outcome through
 * the nested callback interfaces. Each public method takes a device IP, either directly or from a
 * DeviceItemStatus, and formats it into a URL template from DeviceRequestDataUtil. The grouping
 * methods also format in SSID, channel and key. The request is then issued asynchronously with
 * header parameters. Methods that decode responses first turn a null response into a failure, then
 * read the bytes as UTF-8 and pass the text to WiimuDeviceUtils parsers or to the caller. The only
 * shared state is the lazily built singleton, and getStatusEx also writes the parsed status back
 * into its DeviceItem.
 */
package com.android.wiimu.action.device;

import android.text.TextUtils;

import com.android.wiimu.directlink.ApScanItem;
import com.android.wiimu.log.WiimuLogger;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.DeviceItemStatus;
import com.android.wiimu.net.IOkHttpRequestCallback;
import com.android.wiimu.net.OkHttpDataUtil;
import com.android.wiimu.net.OkHttpResponseItem;
import com.android.wiimu.net.OkHttpUtils;
import com.android.wiimu.utils.ByteIntConverter;
import com.android.wiimu.utils.WiimuDeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceRequestAction {
   private static DeviceRequestAction instance;

   private DeviceRequestAction() {
   }

   /**
    * Creates the instance on the first call. The null check is repeated under the class lock so
    * that two threads racing past the first check still build only one object.
    */
   public static DeviceRequestAction getInstance() {
      if (instance == null) {
         synchronized(DeviceRequestAction.class) {
            if (instance == null) {
               instance = new DeviceRequestAction();
            }
         }
      }

      return instance;
   }

   /**
    * Asks the host device at item1's IP to tell the device at item's IP to join the access point
    * described by deviceItem's SSID, channel and key. All three items, their statuses, and the
    * SSID and key strings must be non-null, or a NullPointerException is thrown before any request
    * is made.
    */
   public void connect(DeviceItem item, DeviceItem item1, DeviceItem deviceItem) {
      String hostIp = item1.getDevStatus().getIP();
      String targetIp = item.getDevStatus().getIP();
      DeviceItemStatus status = deviceItem.getDevStatus();
      String ssid = status.getSSID();
      String wLanChannel = status.getWifiChannel();
      // The SSID goes into the command as the output of bytesToHexString over its default-charset
      // bytes, so characters such as ':' cannot split the colon-separated command.
      String devSsid = ByteIntConverter.bytesToHexString(ssid.getBytes());
      String psk = status.getPsk();
      // An empty key selects auth=OPEN and encry=NONE, and any other key selects WPA2PSK and AES.
      // This method sends chext=1, while group sends chext=0 and upper-cases the hex.
      String command = "multiroom:ConnnectAP:" + targetIp + ":ConnectMasterAp:ssid=" + devSsid + ":ch=" + wLanChannel + ":auth=" + (psk.length() == 0 ? "OPEN" : "WPA2PSK") + ":encry=" + (psk.length() == 0 ? "NONE" : "AES") + ":pwd=" + ByteIntConverter.bytesToHexString(psk.getBytes()) + ":chext=1";
      String url = String.format(DeviceRequestDataUtil.getGroupUrl(), hostIp, command);
      List<OkHttpUtils.Param> params = OkHttpDataUtil.getHeaders();
      OkHttpUtils.getInstance().get(params, url, new IOkHttpRequestCallback() {
         public void onFailure(Exception e) {
            super.onFailure(e);
         }

         public void onSuccess(OkHttpResponseItem okHttpResponseItem) {
            super.onSuccess(okHttpResponseItem);
         }
      });
   }

   /**
    * The ssid is formatted into the URL exactly as given, with no URL encoding, unlike the name in
    * setDeviceName. The response is forwarded as is, and a null item reaches the caller's
    * onSuccess unchanged.
    */
   public void connecttoWLAN(String ip, String ssid, final IOkHttpRequestCallback onOkHttpRequestCallBack) {
      String url = String.format(DeviceRequestDataUtil.getConnectApUrl(), ip, ssid);
      List<OkHttpUtils.Param> params = OkHttpDataUtil.getHeaders();
      OkHttpUtils.getInstance().get(params, url, new IOkHttpRequestCallback() {
         public void onFailure(Exception e) {
            super.onFailure(e);
            if (onOkHttpRequestCallBack != null) {
               onOkHttpRequestCallBack.onFailure(e);
            }

         }

         public void onSuccess(OkHttpResponseItem okHttpResponseItem) {
            if (onOkHttpRequestCallBack != null) {
               onOkHttpRequestCallBack.onSuccess(okHttpResponseItem);
            }

         }
      });
   }

   /**
    * Sends only an Accept-Language header instead of the shared OkHttpDataUtil headers, then
    * returns the raw response text through onSucess.
    */
   public void exitGroup(String ip, String devPwd, final DeviceRequestAction.IExitGroupRequest request) {
      String url = String.format(DeviceRequestDataUtil.getExitgroupUrl(), ip, devPwd);
      List<OkHttpUtils.Param> params = new ArrayList<>();
      params.add(new OkHttpUtils.Param("Accept-Language", "en-us"));
      OkHttpUtils.getInstance().get(params, url, new IOkHttpRequestCallback() {
         public void onFailure(Exception e) {
            if (request != null) {
               request.onFailure(e);
            }

         }

         public void onSuccess(OkHttpResponseItem okHttpResponseItem) {
            if (okHttpResponseItem == null) {
               // Routes through this callback's own onFailure, so the caller sees a null response
               // as onFailure and never as onSucess.
               this.onFailure(new Exception("err"));
            } else {
               String s = "";

               try {
                  // UTF-8 is a charset every Java platform must support, so the catch is not
                  // reached in practice and s stays "" only in theory.
                  s = new String(okHttpResponseItem.bytes, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               if (request != null) {
                  request.onSucess(s);
               }

            }
         }
      });
   }

   public void getDevicePwdAndSecuremode(DeviceItem dev, final DeviceRequestAction.IDevicePwdRequest request) {
      String ip = dev.getDevStatus().getIP();
      String url = String.format(DeviceRequestDataUtil.getNetworkUrl(), ip);
      List<OkHttpUtils.Param> params = OkHttpDataUtil.getHeaders();
      params.add(new OkHttpUtils.Param("Accept-Language", "en-us"));
      // The shared headers are fetched and Accept-Language is appended to that list before the
      // request is sent.
      OkHttpUtils.getInstance().get(params, url, new IOkHttpRequestCallback() {
         public void onFailure(Exception e) {
            if (request != null) {
               request.onFailure(e);
            }

         }

         public void onSuccess(OkHttpResponseItem okHttpResponseItem) {
            if (okHttpResponseItem == null) {
               this.onFailure(new Exception("err"));
            } else {
               String s = "";

               try {
                  s = new String(okHttpResponseItem.bytes, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               // drop the trailing comma before the closing brace so the JSON parses
               if (s.length() > 7 && s.endsWith("\",}")) {
                  // For example, {"a":"b",} ends with the quote, comma and brace. Cutting the last
                  // two characters leaves {"a":"b" and appending a brace gives {"a":"b"}. The
                  // length guard skips very short bodies.
                  s = s.substring(0, s.length() - 2) + "}";
               }

               String psk = "";
               String securemode = "";

               try {
                  JSONObject json = new JSONObject(s);
                  securemode = json.getString("securemode");
                  // A securemode of "1" reports the psk field, or "" if the field is absent. A
                  // securemode of "0" always reports an empty key. Both cases return early so the
                  // fallback below is skipped.
                  if (securemode.equals("1")) {
                     if (json.has("psk")) {
                        psk = json.getString("psk");
                     }
                     if (request != null) {
                        request.onSucess(psk, securemode);
                     }
                     return;
                  } else if (securemode.equals("0")) {
                     psk = "";
                     if (request != null) {
                        request.onSucess("", securemode);
                     }
                     return;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // Reached when securemode is any value other than "0" or "1", or when parsing
               // throws. In that case onSucess still fires, with whatever psk and securemode were
               // read before, possibly both "".
               if (request != null) {
                  request.onSucess(psk, securemode);
               }

            }
         }
      });
   }

   /**
    * The status IP is formatted into the slave-list URL. WiimuDeviceUtils.getSlaveDevices turns
    * the decoded text into the device list passed to onSuccess.
    */
   public void getSlaveList(DeviceItem deviceItem, final DeviceRequestAction.ISlaveDevicesRequest request) {
      String devUrl = deviceItem.getDevStatus().getIP();
      String url = String.format(DeviceRequestDataUtil.getSlaveListUrl(), devUrl);
      List<OkHttpUtils.Param> params = new ArrayList<>();
      params.add(new OkHttpUtils.Param("Accept-Language", "en-us"));
      OkHttpUtils.getInstance().get(params, url, new IOkHttpRequestCallback() {
         public void onFailure(Exception e) {
            if (request != null) {
               request.onFailure(e);
            }

         }

         public void onSuccess(OkHttpResponseItem okHttpResponseItem) {
            if (okHttpResponseItem == null) {
               this.onFailure(new Exception("err"));
            } else {
               String s = "";

               try {
                  s = new String(okHttpResponseItem.bytes, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               List<DeviceItem> deviceList = WiimuDeviceUtils.getSlaveDevices(s);
               if (request != null) {
                  request.onSuccess(deviceList);
               }

            }
         }
      });
   }

   /**
    * Sends no header list. On success it replaces deviceItem's status with the parsed one before
    * notifying the listener.
    */
   public void getStatusEx(final DeviceItem deviceItem, final DeviceRequestAction.IDeviceItemStatusListener listener) {
      String ipAddress = deviceItem.getDevStatus().getIP();
      String url = String.format(DeviceRequestDataUtil.getStatusExUrl(), ipAddress);
      WiimuLogger.logV("getStatusEx", "url: " + url);
      OkHttpUtils.getInstance().get(url, new IOkHttpRequestCallback() {
         public void onSuccess(OkHttpResponseItem okHttpResponseItem) {
            if (okHttpResponseItem == null) {
               this.onFailure(new Exception("err"));
            } else {
               try {
                  // Any exception thrown in this block is sent to onFailure, so the listener gets
                  // onFailed. This includes decoding and parsing errors and errors thrown by the
                  // listener's own onSuccess, which may already have run.
                  String response = new String(okHttpResponseItem.bytes, "UTF-8");
                  DeviceItemStatus status = WiimuDeviceUtils.getMasterDeviceStatus(response);
                  if (deviceItem != null) {
                     deviceItem.setDevStatus(status);
                  }

                  if (listener != null) {
                     listener.onSuccess(status);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  this.onFailure(e);
               }

            }
         }

         public void onFailure(Exception e) {
            // Guards against a null exception so that logging cannot throw before the listener is
            // told.
            String msg = e != null ? e.getMessage() : "";
            WiimuLogger.logV("getStatusEx", "failure: " + msg);
            if (listener != null) {
               listener.onFailed(e);
            }

         }
      });
   }

   /**
    * A null or empty devUrl sends no request, and the callback is never invoked.
    */
   public void getwlanApList(String devUrl, final DeviceRequestAction.IWlanApListListener callback) {
      if (!TextUtils.isEmpty(devUrl)) {
         String url = String.format(DeviceRequestDataUtil.getWLanGetAplistExUrl(), devUrl);
         OkHttpUtils.getInstance().get(url, new IOkHttpRequestCallback() {
            public void onFailure(Exception e) {
               super.onFailure(e);
               if (callback != null) {
                  callback.onFailed(e);
               }

            }

            public void onSuccess(OkHttpResponseItem okHttpResponseItem) {
               if (okHttpResponseItem == null) {
                  this.onFailure(new Exception("err"));
               } else {
                  String s = "";

                  try {
                     s = new String(okHttpResponseItem.bytes, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }

                  List<ApScanItem> apScanItemList = WiimuDeviceUtils.getwlanApList(s);
                  if (callback != null) {
                     callback.onSuccess(apScanItemList);
                  }

               }
            }
         });
      }

   }

   /**
    * Sends the connect-to-master command directly to item's IP, using deviceItem's Wi-Fi settings.
    * Unlike connect, there is no separate host device, and the caller's callback is passed
    * straight to OkHttpUtils.
    */
   public void group(DeviceItem item, DeviceItem deviceItem, IOkHttpRequestCallback onOkHttpRequestCallBack) {
      DeviceItemStatus status = deviceItem.getDevStatus();
      String devUrl = item.getDevStatus().getIP();
      String ssid = status.getSSID();
      String wLanChannel = status.getWifiChannel();
      String devSsid = ByteIntConverter.bytesToHexString(ssid.getBytes()).toUpperCase();
      String psk = status.getPsk();
      String command = "ConnectMasterAp:ssid=" + devSsid + ":ch=" + wLanChannel + ":auth=" + (psk.length() == 0 ? "OPEN" : "WPA2PSK") + ":encry=" + (psk.length() == 0 ? "NONE" : "AES") + ":pwd=" + ByteIntConverter.bytesToHexString(psk.getBytes()).toUpperCase() + ":chext=0";
      String url = String.format(DeviceRequestDataUtil.getGroupUrl(), devUrl, command);
      List<OkHttpUtils.Param> params = OkHttpDataUtil.getHeaders();
      OkHttpUtils.getInstance().get(params, url, onOkHttpRequestCallBack);
   }

   public void setDeviceName(String ip, String name, final IOkHttpRequestCallback listener) {
      String url = DeviceRequestDataUtil.getDeviceNameUrl();

      try {
         // The name is URL-encoded as UTF-8, so "Living Room" becomes "Living+Room". If encoding
         // failed, url would remain the unformatted template.
         url = String.format(url, ip, URLEncoder.encode(name, "utf-8"));
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      List<OkHttpUtils.Param> params = OkHttpDataUtil.getHeaders();
      OkHttpUtils.getInstance().get(params, url, new IOkHttpRequestCallback() {
         public void onFailure(Exception e) {
            super.onFailure(e);
            if (listener != null) {
               listener.onFailure(e);
            }

         }

         public void onSuccess(OkHttpResponseItem okHttpResponseItem) {
            if (listener != null) {
               listener.onSuccess(okHttpResponseItem);
            }

         }
      });
   }

   /**
    * No request is sent if the item, its status or its IP is null or empty, and the callback is
    * then never called.
    */
   public void setUnGroup(DeviceItem deviceItem, IOkHttpRequestCallback onOkHttpRequestCallBack) {
      if (deviceItem != null) {
         if (deviceItem.getDevStatus() != null) {
            if (!TextUtils.isEmpty(deviceItem.getDevStatus().getIP())) {
               String devUrl = deviceItem.getDevStatus().getIP();
               String groupResetUrl = String.format(DeviceRequestDataUtil.getUngroupUrl(), devUrl);
               List<OkHttpUtils.Param> params = OkHttpDataUtil.getHeaders();
               OkHttpUtils.getInstance().get(params, groupResetUrl, onOkHttpRequestCallBack);
            }
         }
      }
   }

   public interface IWlanApListListener {
      void onFailed(Exception e);

      void onSuccess(List<ApScanItem> apList);
   }

   /**
    * onSucess receives the key and the securemode string. Both may be "" when the response could
    * not be read.
    */
   public interface IDevicePwdRequest {
      void onSucess(String psk, String securemode);

      void onFailure(Throwable e);
   }

   public interface ISlaveDevicesRequest {
      void onSuccess(List<DeviceItem> devices);

      void onFailure(Throwable e);
   }

   public interface IExitGroupRequest {
      void onSucess(String response);

      void onFailure(Throwable e);
   }

   public interface IDeviceItemStatusListener {
      void onSuccess(DeviceItemStatus status);

      void onFailed(Throwable e);
   }
}
