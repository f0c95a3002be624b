/*
 * Authenticates an app user with the GIF service and reports user events, with one shared instance
 * per app id. getInstance and release keep a per-app-id reference count in INSTANCES under the
 * class lock, and the last release removes the entry and releases the base client. setUser stores
 * the user in the AuthSession and calls requestAuth when no openid is held. authenticate sends the
 * signed /user/auth request and stores the returned openid, which later signed requests, events
 * and OpenIdCallback results read. Signing adds common device and app parameters, sorts them by
 * key and digests the path, secret and joined pairs.
 */
package com.valnezo.api.auth;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valnezo.api.AuthSession;
import com.valnezo.api.UserInfo;
import com.valnezo.api.auth.net.BaseApiClient;
import com.valnezo.api.auth.net.HttpClient;
import com.valnezo.api.auth.net.StreamHandler;
import com.valnezo.api.model.Gender;
import com.valnezo.core.AppSession;
import com.valnezo.core.events.EventUploader;
import com.valnezo.core.events.EventUploader.UploadConfig;
import com.valnezo.sdk.SdkUtils;
import com.valnezo.sdk.codec.gif.EventRecord;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserAuthApi extends BaseApiClient {

    /**
     * Maps each app id to its shared instance and the number of getInstance calls not yet matched
     * by a release.
     */
    private static final HashMap<String, Pair<UserAuthApi, Integer>> INSTANCES = new HashMap<String, Pair<UserAuthApi, Integer>>();
    /**
     * Holds the app id, secret, current user and openid; the stream handler in requestUserAuth
     * writes the openid here.
     */
    private final AuthSession session;

    private UserAuthApi(String appId, String appSecret) {
        session = new AuthSession(appId, appSecret);
    }

    /**
     * A later call with a known app id returns the existing instance and raises its count,
     * ignoring that call's appSecret, so an instance keeps the secret it was first created with.
     * Example: the first call stores count 1 and the second stores count 2.
     */
    public synchronized static UserAuthApi getInstance(String appId, String appSecret) {
        UserAuthApi inst;
        if (INSTANCES.containsKey(appId)) {
            Pair<UserAuthApi, Integer> pair = INSTANCES.get(appId);
            inst = pair.first;
            // Pair is immutable, so the count is raised by storing a new Pair.
            INSTANCES.put(appId, new Pair<UserAuthApi, Integer>(inst, pair.second + 1));
        } else {
            inst = new UserAuthApi(appId, appSecret);
            INSTANCES.put(appId, new Pair<UserAuthApi, Integer>(inst, 1));
        }
        return inst;
    }

    /**
     * Each call lowers the count by one. After two getInstance calls, the first release stores 1
     * and keeps the client, and the second reaches 0, removes the entry and calls super.release.
     * When there is no entry, the method returns without effect, so calls after the last release
     * do nothing.
     */
    @Override
    public final synchronized void release() {
        // The class lock, which getInstance also holds, guards INSTANCES.
        synchronized (UserAuthApi.class) {
            String appId = session.getAppId();
            Pair<UserAuthApi, Integer> pair = INSTANCES.get(appId);
            if (pair == null) {
                return;
            }
            int count = pair.second - 1;
            if (count == 0) {
                INSTANCES.remove(appId);
                super.release();
            } else {
                INSTANCES.put(appId, new Pair<UserAuthApi, Integer>(this, count));
            }
        }
    }

    /**
     * The user is stored before the openid check, so requestAuth works from the new user. The
     * event is sent whether or not auth is requested, and any exception while building it is
     * printed and swallowed.
     */
    public void setUser(UserInfo userInfo) {
        session.setUser(userInfo);
        // 要重新获取access token
        if (session.getOpenId() == null) {
            requestAuth();
        }
        // 用户信息更新后作为事件上报
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userInfo.getUserId());
            data.put("user_name", userInfo.getUserName());
            Gender gender = userInfo.getGender();
            if (gender != null) {
                // Gender is optional and is left out of the event when null.
                data.put("gender", gender.getValue());
            }
            sendEvent("developerSetUser", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts code 1001 to the base handler, and handleCallbackMessage delivers it. The openid is
     * read when the message is handled, not when it is posted.
     */
    public void postResult(OpenIdCallback callback) {
        handler.obtainMessage(1001, callback).sendToTarget();
    }

    /**
     * Code 1001 comes from postResult; every other code goes to BaseApiClient.
     */
    @Override
    protected final void handleCallbackMessage(int what, Message msg) {
        if (msg.what == 1001) {
            ((OpenIdCallback) msg.obj).onOpenId(session.getOpenId());
        } else {
            super.handleCallbackMessage(what, msg);
        }
    }

    /**
     * Writes fixed device and app fields into params and overwrites any keys already there.
     * app_name and openid are added only when non-null, so before authentication the openid key is
     * simply absent. The timestamp changes on each call, so each signature built from these params
     * differs.
     */
    public static void fillCommonParams(Map<String, String> params, String appId, String openId) {
        params.put("os", "Android" + Build.VERSION.RELEASE);
        params.put("sdk_version", "1.2.1");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("app_id", appId);
        params.put("ssl_res", "true");
        String appName = AppSession.getAppLabel();
        if (appName != null) {
            params.put("app_name", appName);
        }
        params.put("package_name", AppSession.getPackageName());
        params.put("device_no", AppSession.getDeviceId());
        if (openId != null) {
            params.put("openid", openId);
        }
        // 如果params里面有signature的话，要删掉
        params.remove("signature");
    }

    /**
     * Builds key=value pairs from raw, unencoded values in ascending key order, joins them with &,
     * puts the path and secret in front, digests the result and uppercases it. Example: path
     * /user/auth with {b=2, a=1} digests "/user/auth" + secret + "a=1&b=2". A null map returns an
     * empty string instead of a digest.
     */
    public static String signParams(String path, String appSecret, Map<String, String> params) {
        if (params == null) {
            return "";
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        List<String> encodedParams = new ArrayList<String>();
        for (String key : keys) {
            encodedParams.add(key + "=" + params.get(key));
        }
        String signMessage = path + appSecret + TextUtils.join("&", encodedParams);
        return SdkUtils.digest(signMessage).toUpperCase();
    }

    /**
     * Fills and returns the caller's map, or a new map when it is null. The common params go in
     * before signing, so the signature covers the timestamp and openid, and the signature is added
     * last so it is not part of its own input.
     */
    @Override
    protected final Map<String, String> withSignature(String path, Map<String, String> params) {
        params = commonParams(params);
        String signature = sign(path, params);
        // 附加签名
        params.put("signature", signature);
        return params;
    }

    /**
     * Wraps the title and params in one JSON payload tagged with the app id and current openid,
     * then queues it on the shared uploader and schedules an upload with this app's credentials.
     * Any failure is printed and dropped.
     */
    public void sendEvent(String eventTitle, JSONObject eventParams) {
        try {
            JSONObject data = new JSONObject();
            data.put("event_title", eventTitle);
            data.put("event_params", eventParams);
            EventUploader.instance.enqueue(new EventRecord(this.session.getAppId(), this.session.getOpenId(), data.toString()));
            EventUploader.instance.scheduleUpload(new UploadConfig(this.session.getAppId(), this.session.getAppSecret()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getBaseUrl() {
        return "https://api.gif-service.example/private/v2";
    }

    /**
     * Returns 0 without a request once an openid is held, and otherwise returns the code from
     * requestUserAuth. Because the method is synchronized, concurrent callers on one instance run
     * one at a time, and a later caller sees the openid that an earlier success stored.
     */
    @Override
    public final synchronized int authenticate() {
        if (session.getOpenId() == null) {
            return requestUserAuth();
        } else {
            return 0;
        }
    }

    @Override
    protected final String getErrorMessage(int apiStatus) {
        // The same message is returned for every status code.
        return "User auth failure.";
    }

    /**
     * Returns 0 when an openid is stored, 40001 when the reply leaves none, and 500 for any
     * exception, such as a JSON or encoding error.
     */
    private int requestUserAuth() {
        try {
            String path = "/user/auth";
            // 当前登录的用户信息，这个都是可以为null的
            final Map<String, String> userInfo = new HashMap<String, String>();
            String thirdKey = session.getThirdKey();
            if (thirdKey != null) {
                userInfo.put("third_key", thirdKey);
            }
            String userName = session.getUserName();
            if (userName != null) {
                userInfo.put("name", userName);
            }
            Gender gender = session.getGender();
            if (gender != null) {
                userInfo.put("gender", String.valueOf(gender.getValue()));
            }
            UserInfo user = session.getUser();
            // Extra info is sent only when a user is set; the session's address, email and phone
            // are merged into that JSON as optional fields.
            if (user != null) {
                JSONObject extraInfo = user.getExtraInfo();
                if (extraInfo == null) {
                    extraInfo = new JSONObject();
                }
                String userAddress = session.getUserAddress();
                if (userAddress != null) {
                    extraInfo.put("user_address", userAddress);
                }
                String userEmail = session.getUserEmail();
                if (userEmail != null) {
                    extraInfo.put("user_email", userEmail);
                }
                String userPhone = session.getUserPhone();
                if (userPhone != null) {
                    extraInfo.put("user_phone", userPhone);
                }
                userInfo.put("info", extraInfo.toString());
            }
            // 下面开始计算签名
            Map<String, String> params = commonParams(null);
            // User fields and common params are signed together, but only the common params and
            // signature go to HttpClient as params; the user fields travel in the body. On a key
            // clash the common params win because they are added last.
            Map<String, String> combined = new HashMap<String, String>(userInfo.size() + params.size());
            combined.putAll(userInfo);
            combined.putAll(params);
            String signature = sign(path, combined);
            // 附加签名
            params.put("signature", signature);
            // 拼接请求体
            List<String> encodedParams = new ArrayList<String>();
            for (String key : userInfo.keySet()) {
                // Values are URL-encoded as UTF-8 with + changed to %20, so "Ann Lee" becomes
                // Ann%20Lee. The signature above used the raw values.
                encodedParams.add(key + "=" + URLEncoder.encode(userInfo.get(key), "UTF-8").replace("+", "%20"));
            }
            // The encoded pairs are plain ASCII, so the default charset used by getBytes does not
            // change them.
            final byte[] content = TextUtils.join("&", encodedParams).getBytes();
            // On status 0 the handler stores data.openid; any other status or a JSON error clears
            // the openid to null. It returns null in every case.
            StreamHandler handler = new StreamHandler() {
                @Override
                public Object handle(InputStream stream) {
                    String jsonString = SdkUtils.readString(stream);
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        int apiStatus = json.getInt("status");
                        if (apiStatus != 0) {
                            Log.w("GifSdk", "API returned " + apiStatus + ' ' + json.optString("message"));
                        } else {
                            json = json.getJSONObject("data");
                            session.setOpenId(json.getString("openid"));
                            return null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    session.setOpenId(null);
                    return null;
                }
            };
            HttpClient.post(this.getBaseUrl() + path, params, content, handler);
            // This check reads the openid written by the handler, so it needs post to have run the
            // handler before returning.
            if (session.getOpenId() != null) {
                // After success, an upload is scheduled with this app's credentials.
                EventUploader.instance.scheduleUpload(new UploadConfig(this.session.getAppId(), this.session.getAppSecret()));
                return 0;
            } else {
                return 40001;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 500;
        }
    }

    /**
     * A null map is replaced with a fresh one; otherwise the caller's map is filled in place and
     * returned.
     */
    private Map<String, String> commonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        fillCommonParams(params, session.getAppId(), session.getOpenId());
        return params;
    }

    /**
     * Signs with this session's app secret.
     */
    private String sign(String path, Map<String, String> params) {
        return signParams(path, session.getAppSecret(), params);
    }
}
