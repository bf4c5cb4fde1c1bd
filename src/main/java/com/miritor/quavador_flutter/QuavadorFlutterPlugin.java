/*
 * Connects a Flutter MethodChannel to a native SDK for account linking, smart-home skills and
 * question/answer items on Android. Dart calls arrive in onMethodCall. It checks the plugin's own
 * initialized flag, the SDK's login state and the call arguments, starts an asynchronous SDK
 * request, and answers the channel call at once with null. The real outcome comes back later as a
 * separate native-to-Dart call carrying a map whose "success" key separates the two cases. Login
 * must come first: it initializes the SDK once and, on success, caches the tokens and ids the
 * smart-home calls reuse. A successful initQa must precede the QA calls that read its stored
 * result.
 */
package com.miritor.quavador_flutter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quavador.dca.Callback;
import com.quavador.dca.Callback2;
import com.quavador.dca.DcaListener;
import com.quavador.dca.DcaSdk;
import com.quavador.dca.qa.bean.QaInfo;
import com.quavador.dca.qa.bean.QaInitResult;
import com.quavador.dca.smartHome.bean.SmartHomeTokenRequest;
import com.quavador.dui.account.QuavaDorAuthGrant;
import com.quavador.dui.account.AccountListener;
import com.quavador.dui.account.OAuthCodeListener;
import com.quavador.dui.account.OAuthManager;
import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds the channel, the contexts, and the login and QA state for one engine
 * attachment. Both registration paths build that state through setup, and dealloc tears it down
 * when the engine detaches.
 */
public class QuavadorFlutterPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

    private static final String TAG = "ContentValues";

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel _channel;
    /**
     * Captured at attach time; login needs it to initialize the SDK and replies with an error
     * instead if it is null.
     */
    private Context _applicationContext;
    /**
     * Set by setup in the older registration path and by the activity callbacks below, and cleared
     * whenever the Activity detaches.
     */
    private Activity _activity;

    /**
     * True once DcaSdk.initialize has run through this instance. The first login that gets that
     * far sets it, even if linking then fails, and only dealloc clears it. So logout keeps it
     * true, and every call other than login checks it first.
     */
    private boolean _initialized = false;
    /**
     * Filled only by the success callback of linkAccount and cleared by logout. Until a login
     * succeeds they stay null, which is what the smart-home calls and getAuthCode then pass on to
     * the SDK.
     */
    private String _accessToken;
    private String _refreshToken;
    /**
     * Passed unchanged to setAccessTokenExpiresIn, in whatever unit Dart sent. Logout resets it to
     * 0 rather than null because it is a primitive.
     */
    private int _expires_in;
    /**
     * _clientId goes to requestAuthCode, while _productId and _skillId identify the skill in the
     * bind, unbind, account-status and alias calls.
     */
    private String _clientId;
    private String _productId;
    private String _skillId;

    /**
     * Holds the result of the last successful initQa. queryQaInfo and effectiveOperation read its
     * product id. addQaInfo and updateQaInfo also read its first topic id and first skill id, so
     * initQa must succeed before any of these.
     */
    private QaInitResult _mQaInitResult;

    /**
     * Turns SDK QaInfo objects into JSON strings, because the channel's standard codec carries
     * strings, numbers, lists and maps but not arbitrary Java beans.
     */
    private Gson _gson = new Gson();

    /** Plugin registration. */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Older embedding path: each registration builds its own instance, and the registrar
        // supplies the Activity at once.
        final QuavadorFlutterPlugin instance = new QuavadorFlutterPlugin();
        instance.setup(registrar.messenger(), registrar.context(), registrar.activity());
    }

    /**
     * Shared by both registration paths. It opens the channel named "quavador_flutter" and routes
     * every incoming call to onMethodCall. Results also go back over this same channel, so Dart
     * must listen on that name in both directions.
     */
    private void setup(
            final BinaryMessenger messenger,
            final Context context,
            final Activity activity) {
        _channel = new MethodChannel(messenger, "quavador_flutter");
        _channel.setMethodCallHandler(this);
        _applicationContext = context;
        _activity = activity;
    }

    /**
     * Drops the channel handler and all cached state, so a later attach starts uninitialized and
     * logged out on the plugin side. The channel must still be non-null here. After this, _gson is
     * null, and setup does not recreate it.
     */
    private void dealloc() {
        // Removing the handler before dropping the reference stops the engine from dispatching
        // further calls into this instance.
        _channel.setMethodCallHandler(null);
        _channel = null;
        _applicationContext = null;
        _activity = null;

        _initialized = false;
        _accessToken = null;
        _refreshToken = null;
        _clientId = null;
        _productId = null;
        _skillId = null;

        _mQaInitResult = null;
        _gson = null;
    }

    /**
     * Newer embedding path; the application context lives for the whole process, independent of
     * any Activity.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // No Activity exists yet under the newer embedding. It is supplied by
        // onAttachedToActivity.
        setup(
                flutterPluginBinding.getBinaryMessenger(),
                flutterPluginBinding.getApplicationContext(),
                null);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Runs when the engine goes away. Once this clears the channel, SDK callbacks that finish
        // later find it null in invokeMethodOnUIThread and their events are lost.
        dealloc();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Replaces any earlier Activity reference; the channel itself only needs the messenger and
        // keeps working without one.
        _activity = binding.getActivity();
    }

    /**
     * Also reached through the configuration-change path below, so both kinds of detach leave
     * _activity null.
     */
    @Override
    public void onDetachedFromActivity() {
        _activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The Activity is dropped during a configuration change such as rotation, and the new one
        // arrives through onReattachedToActivityForConfigChanges.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Reuses the normal attach path so the Activity created after the configuration change
        // replaces the dropped one.
        onAttachedToActivity(binding);
    }

    /**
     * Dispatches on the method name. Each branch either replies at once with result.error, or
     * starts an SDK request and calls result.success(null) before that request finishes; Dart must
     * listen for the matching "on..." call to learn the outcome. Flutter's error(code, message,
     * details) order means the text such as "Not initialized" reaches Dart as the error code and
     * "-1" as the message. Unmatched names get notImplemented.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // The try covers only the synchronous part of each branch. An exception thrown there
        // becomes the "Exception" error reply. Exceptions thrown inside SDK callbacks happen later
        // on their own call stacks and never reach this catch.
        try {
            if (call.method.equals("login")) {
                String thirdPlatformUid = call.argument("thirdPlatformUid");
                String accessToken = call.argument("accessToken");
                String refreshToken = call.argument("refreshToken");
                // Read as a primitive int, so it cannot join the null check below. If Dart omits
                // it, the unboxing throws and the outer catch replies "Exception" instead of the
                // parameter error. A Dart int too large for 32 bits arrives as a Long through the
                // standard codec, and the cast throws the same way.
                int expires_in = call.argument("expires_in");
                String clientId = call.argument("clientId");
                String manufactureSecret = call.argument("manufactureSecret");
                String apiKey = call.argument("apiKey");
                String apiSecret = call.argument("apiSecret");
                String productId = call.argument("productId");
                String skillId = call.argument("skillId");
                // All nine string arguments are required; any single one missing rejects the call
                // before the SDK is touched.
                if (thirdPlatformUid == null ||
                        accessToken == null ||
                        refreshToken == null ||
                        clientId == null ||
                        manufactureSecret == null ||
                        apiKey == null ||
                        apiSecret == null ||
                        productId == null ||
                        skillId == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }
                // Initialization happens once per plugin instance, using the apiKey and apiSecret
                // of the first login that reaches this point. Later logins with other keys reuse
                // that setup. The flag is set before linking starts, so a failed link still leaves
                // the SDK initialized.
                if (!_initialized) {
                    if (_applicationContext == null) {
                        result.error("Application context is null", "-1", null);
                        return;
                    }
                    DcaSdk.initialize(_applicationContext, apiKey, apiSecret);
                    _initialized = true;
                }
                // Linking runs asynchronously. The reply below goes out immediately, and the
                // result arrives later as an "onLogin" event with "success" and, on failure,
                // "errMsg".
                QuavaDorAuthGrant.getInstance().linkAccount(thirdPlatformUid, accessToken, manufactureSecret, new AccountListener() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.e(TAG, "code : "+ code +" msg : " + msg);
                        // Double-brace initialization creates an anonymous HashMap subclass. The
                        // captured msg is effectively final, and the map is built on the
                        // callback's thread before being posted to the main thread.
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", msg);

                            }
                        };
                        invokeMethodOnUIThread("onLogin", params);
                    }

                    @Override
                    public void onSuccess() {
                        // Values are cached only on success, taken from the call's locals captured
                        // by the listener. A failed login therefore keeps whatever an earlier
                        // successful login stored.
                        _accessToken = accessToken;
                        _refreshToken = refreshToken;
                        _expires_in = expires_in;
                        _clientId = clientId;
                        _productId = productId;
                        _skillId = skillId;
                        Map params = new HashMap() {
                            {
                                put("success", true);
                            }
                        };
                        invokeMethodOnUIThread("onLogin", params);
                    }
                });
                // This null only confirms that linking was started; it says nothing about whether
                // login succeeded.
                result.success(null);
            } else if (call.method.equals("logout")) {
                // Logout needs the SDK initialized but not logged in, so it also works when no
                // link ever succeeded.
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                // Clears the cached tokens and ids before the SDK logs out, so later smart-home
                // calls cannot reuse them; _initialized stays true.
                _accessToken = null;
                _refreshToken = null;
                _expires_in = 0;
                _clientId = null;
                _productId = null;
                _skillId = null;
                QuavaDorAuthGrant.getInstance().unlogin();
                // Unlike the other requests, logout sends no later event; this reply is its only
                // outcome.
                result.success(null);
            } else if (call.method.equals("getUserId")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                // The login check asks the SDK rather than the cached fields, so it reflects the
                // SDK's own session.
                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // Answered synchronously, without an event. String.valueOf turns the id into text,
                // so a numeric id of 42 reaches Dart as "42".
                result.success(String.valueOf(QuavaDorAuthGrant.getInstance().getAccountManager().getUserId()));
            } else if (call.method.equals("getAuthCode")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }
                String codeChallenge = call.argument("codeChallenge");
                if (codeChallenge == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }
                // The listener is installed before requestAuthCode so it is in place when the code
                // comes back. It reports through "onGetAuthcode" with "authCode" on success or
                // "errMsg" on failure.
                OAuthManager.getInstance().setOAuthListener(new OAuthCodeListener() {
                    @Override
                    public void onSuccess(final String authcode) {
                        Log.d(TAG,"authcode : " + authcode);
                        Map params = new HashMap() {
                            {
                                put("success", true);
                                put("authCode", authcode);
                            }
                        };
                        invokeMethodOnUIThread("onGetAuthcode", params);
                    }

                    @Override
                    public void onError(final String errMsg) {
                        Log.d(TAG, "onError : " + errMsg);
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", errMsg);
                            }
                        };
                        invokeMethodOnUIThread("onGetAuthcode", params);
                    }
                });
                // Sends _clientId from the last successful login, which is null after logout or
                // before any login succeeds. The code challenge is passed through from Dart
                // unchanged.
                OAuthManager.getInstance().requestAuthCode(codeChallenge , "http://dui.callback", _clientId);
                result.success(null);
            } else if (call.method.equals("bindSkill")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }

                String skillVersion = call.argument("skillVersion");
                if (skillVersion == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }
                // Builds the token request entirely from the cached login values, except
                // skillVersion, which each call supplies.
                SmartHomeTokenRequest smartHomeTokenRequest = new SmartHomeTokenRequest();
                smartHomeTokenRequest.setProductId(_productId);
                smartHomeTokenRequest.setSkillId(_skillId);
                smartHomeTokenRequest.setSkillVersion(skillVersion);
                smartHomeTokenRequest.setSmartHomeAccessToken(_accessToken);
                smartHomeTokenRequest.setSmartHomeRefreshToken(_refreshToken);
                smartHomeTokenRequest.setAccessTokenExpiresIn(_expires_in);
                DcaSdk.getSmartHomeManager().updateSmartHomeTokenInfo(smartHomeTokenRequest, new DcaListener() {
                    @Override
                    public void onResult(final int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG,"httpResponseBody : " + httpResponseBody);
                        // Only exactly 200 counts as success. Any other status, including other
                        // 2xx codes such as 201, is reported with "success" false and the response
                        // body under "error_result".
                        if (httpResponseCode == 200) {
                            Map params = new HashMap() {
                                {
                                    put("success", true);
                                    put("success_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onBindSkill", params);
                        } else {
                            Map params = new HashMap() {
                                {
                                    put("success", false);
                                    put("error_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onBindSkill", params);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.d(TAG,"IOException : " + e.getMessage());
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("error_result", e.getMessage());
                            }
                        };
                        invokeMethodOnUIThread("onBindSkill", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("unbindSkill")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // Identifies the binding by the cached skill and product ids from the last
                // successful login; Dart passes no arguments.
                DcaSdk.getSmartHomeManager().unbindSmartHomeAccount(_skillId, _productId, new DcaListener() {
                    @Override
                    public void onResult(final int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG,"httpResponseCode : " + httpResponseCode);
                        Log.d(TAG,"httpResponseBody : " + httpResponseBody);
                        // Same status rule as bindSkill: only 200 is success, and the raw body
                        // goes to Dart unparsed in both cases.
                        if (httpResponseCode == 200) {
                            Map params = new HashMap() {
                                {
                                    put("success", true);
                                    put("success_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onUnbindSkill", params);
                        } else {
                            Map params = new HashMap() {
                                {
                                    put("success", false);
                                    put("error_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onUnbindSkill", params);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.e(TAG, "onFailure ");
                        // The stack trace goes to standard error, while Dart receives only the
                        // message.
                        e.printStackTrace();
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("error_result", e.getMessage());
                            }
                        };
                        invokeMethodOnUIThread("onUnbindSkill", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("querySkill")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }

                // Needs no argument from Dart and no cached id. Success is again decided by a
                // status of exactly 200, and "onQuerySkill" carries the body as text.
                DcaSdk.getSmartHomeManager().querySmartHomeSkill(new DcaListener() {
                    @Override
                    public void onResult(final int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG,"httpResponseCode : " + httpResponseCode);
                        Log.d(TAG,"httpResponseBody : " + httpResponseBody);
                        if (httpResponseCode == 200) {
                            Map params = new HashMap() {
                                {
                                    put("success", true);
                                    put("success_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onQuerySkill", params);
                        } else {
                            Map params = new HashMap() {
                                {
                                    put("success", false);
                                    put("error_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onQuerySkill", params);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.e(TAG, "onFailure ");
                        e.printStackTrace();
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("error_result", e.getMessage());
                            }
                        };
                        invokeMethodOnUIThread("onQuerySkill", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("queryAccountStatus")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // skillVersion is the only value taken from this call; the skill and product ids
                // come from the cached login.
                String skillVersion = call.argument("skillVersion");
                if (skillVersion == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }
                // Argument order here is skill id, version, product id, whereas
                // updateApplianceAlias below takes appliance id, skill id, product id, alias.
                DcaSdk.getSmartHomeManager().querySmartHomeAccountStatus(_skillId, skillVersion, _productId, new DcaListener() {
                    @Override
                    public void onResult(final int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG,"httpResponseCode : " + httpResponseCode);
                        Log.d(TAG,"httpResponseBody : " + httpResponseBody);
                        if (httpResponseCode == 200) {
                            Map params = new HashMap() {
                                {
                                    put("success", true);
                                    put("success_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onQueryAccountStatus", params);
                        } else {
                            Map params = new HashMap() {
                                {
                                    put("success", false);
                                    put("error_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onQueryAccountStatus", params);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.e(TAG, "onFailure ");
                        e.printStackTrace();
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("error_result", e.getMessage());
                            }
                        };
                        invokeMethodOnUIThread("onQueryAccountStatus", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("updateApplianceAlias")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // Only null is rejected, so an empty alias or appliance id passes this check and
                // goes to the SDK.
                String applianceId = call.argument("applianceId");
                String alias = call.argument("alias");
                if (applianceId == null || alias == null ) {
                    result.error("Paras error", "-1", null);
                    return;
                }
                DcaSdk.getSmartHomeManager().updateApplianceAlias(applianceId, _skillId, _productId, alias, new DcaListener() {
                    @Override
                    public void onResult(final int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG,"httpResponseCode : " + httpResponseCode);
                        Log.d(TAG,"httpResponseBody : " + httpResponseBody);
                        if (httpResponseCode == 200) {
                            Map params = new HashMap() {
                                {
                                    put("success", true);
                                    put("success_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onUpdateApplianceAlias", params);
                        } else {
                            Map params = new HashMap() {
                                {
                                    put("success", false);
                                    put("error_result", httpResponseBody);
                                }
                            };
                            invokeMethodOnUIThread("onUpdateApplianceAlias", params);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.e(TAG, "onFailure ");
                        e.printStackTrace();
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("error_result", e.getMessage());
                            }
                        };
                        invokeMethodOnUIThread("onUpdateApplianceAlias", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("initQa")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }

                // On success the result is kept in _mQaInitResult for the later QA calls. The
                // "onInitQa" event carries only the success flag, not the result itself.
                DcaSdk.getQaManager().initQa(new Callback<QaInitResult>() {
                    @Override
                    public void onSuccess(QaInitResult qaInitResult) {
                        _mQaInitResult = qaInitResult;
                        Log.i(TAG,"init success");
                        Map params = new HashMap() {
                            {
                                put("success", true);
                            }
                        };
                        invokeMethodOnUIThread("onInitQa", params);
                    }

                    @Override
                    public void onFailure(final int errCode, final String errMsg) {
                        Log.i(TAG,"onFailure : " + errCode + " errMsg : " + errMsg);
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", errMsg);
                            }
                        };
                        invokeMethodOnUIThread("onInitQa", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("queryQaInfo")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // The product id stored by a successful initQa is converted to text by
                // concatenation, so a product id of 123 is sent as "123".
                DcaSdk.getQaManager().queryQaInfo( _mQaInitResult.getProductId()+"", new Callback<List<QaInfo>>() {
                    @Override
                    public void onSuccess(List<QaInfo> qaInfos) {
                        Log.i(TAG,"query success");
                        // After a detach, dealloc() has dropped the Gson and the channel, so the
                        // event is dropped.
                        if (_gson == null) {
                            return;
                        }

                        // Each QaInfo becomes one JSON string, so "models" is a list of strings
                        // that Dart must decode one by one. An empty result still reports success,
                        // with an empty "models" list.
                        List models = new ArrayList<String>();

                        for (QaInfo qaInfo: qaInfos) {
                            models.add(_gson.toJson(qaInfo));
                        }
                        Map params = new HashMap() {
                            {
                                put("success", true);
                                put("models", models);
                            }
                        };
                        invokeMethodOnUIThread("onQueryQaInfo", params);
                    }

                    @Override
                    public void onFailure(final int errCode, final String errMsg) {
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", errMsg);
                            }
                        };
                        invokeMethodOnUIThread("onQueryQaInfo", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("queryQaInfoDetail")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }
                String kId = call.argument("kId");
                if (kId == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }
                DcaSdk.getQaManager().queryQaInfoDetail(kId, new Callback<QaInfo>() {
                    @Override
                    public void onSuccess(QaInfo qaInfo) {
                        Log.i(TAG,"query success");
                        // After a detach, dealloc() has dropped the Gson and the channel, so the
                        // event is dropped.
                        if (_gson == null) {
                            return;
                        }

                        // The single item is sent as one JSON string under "infoModel", the same
                        // form as each entry of "models" in queryQaInfo.
                        String jsonStr = _gson.toJson(qaInfo);

                        Map params = new HashMap() {
                            {
                                put("success", true);
                                put("infoModel", jsonStr);
                            }
                        };
                        invokeMethodOnUIThread("onQueryQaInfoDetail", params);
                    }

                    @Override
                    public void onFailure(final int errCode, final String errMsg) {
                        Log.e(TAG, "onFailure ：errCode "+ errCode + " errMsg : " +errMsg);
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", errMsg);
                            }
                        };
                        invokeMethodOnUIThread("onQueryQaInfoDetail", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("addQaInfo")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }

                // A missing list is rejected here. An element that is not a string makes the loops
                // below throw a ClassCastException, which the outer catch reports as "Exception".
                List<String> questions = call.argument("questions");
                List<String> answers = call.argument("answers");
                if (questions == null || answers == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }

                // The new item takes the product id from initQa and the first topic id and first
                // skill id of that result. So initQa must have succeeded and returned at least one
                // of each; an empty list makes get(0) throw, which the outer catch reports.
                QaInfo qaInfo = new QaInfo();
                qaInfo.setProductId(_mQaInitResult.getProductId());
                qaInfo.setTopicId((String) _mQaInitResult.getTopicIds().get(0));
                qaInfo.setSkillId((String) _mQaInitResult.getSkillIds().get(0));

                // Each question string becomes its own QuestionBean and each answer its own
                // AnswerBean, in the order Dart sent them. The two lists may differ in length:
                // questions ["a","b"] with answers ["c"] give two questions and one answer.
                List<QaInfo.QuestionBean> quest = new ArrayList<>();
                for (String question: questions) {
                    QaInfo.QuestionBean questionBean = new QaInfo.QuestionBean();
                    questionBean.setQuestionName(question);
                    quest.add(questionBean);
                }

                List<QaInfo.AnswerBean> ans = new ArrayList<>();
                for (String answer : answers) {
                    QaInfo.AnswerBean answerBean = new QaInfo.AnswerBean();
                    answerBean.setAnswerName(answer);
                    ans.add(answerBean);
                }

                qaInfo.setQuestion(quest);
                qaInfo.setAnswer(ans);
                DcaSdk.getQaManager().addQaInfo(qaInfo, new Callback<QaInfo>() {
                    @Override
                    public void onSuccess(QaInfo qaInfo) {
                        Log.i(TAG,"add success");
                        Map params = new HashMap() {
                            {
                                put("success", true);
                            }
                        };
                        invokeMethodOnUIThread("onAddQaInfo", params);
                    }

                    @Override
                    public void onFailure(final int errCode, final String errMsg) {
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", errMsg);
                            }
                        };
                        invokeMethodOnUIThread("onAddQaInfo", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("updateQaInfo")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }

                List<String> questions = call.argument("questions");
                List<String> answers = call.argument("answers");
                String kId = call.argument("kId");
                // Unlike addQaInfo, kId is required because it names the existing item to replace.
                if (questions == null || answers == null || kId == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }

                QaInfo qaInfo = new QaInfo();
                // Built the same way as in addQaInfo plus the kId; the item sent carries only the
                // questions and answers from this call.
                qaInfo.setkId(kId);
                qaInfo.setProductId(_mQaInitResult.getProductId());
                qaInfo.setTopicId((String) _mQaInitResult.getTopicIds().get(0));
                qaInfo.setSkillId((String) _mQaInitResult.getSkillIds().get(0));

                List<QaInfo.QuestionBean> quest = new ArrayList<>();
                for (String question: questions) {
                    QaInfo.QuestionBean questionBean = new QaInfo.QuestionBean();
                    questionBean.setQuestionName(question);
                    quest.add(questionBean);
                }

                List<QaInfo.AnswerBean> ans = new ArrayList<>();
                for (String answer : answers) {
                    QaInfo.AnswerBean answerBean = new QaInfo.AnswerBean();
                    answerBean.setAnswerName(answer);
                    ans.add(answerBean);
                }

                qaInfo.setQuestion(quest);
                qaInfo.setAnswer(ans);
                DcaSdk.getQaManager().updateQaInfo(qaInfo, new Callback2() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG,"update success");
                        Map params = new HashMap() {
                            {
                                put("success", true);
                            }
                        };
                        invokeMethodOnUIThread("onUpdateQaInfo", params);
                    }

                    @Override
                    public void onFailure(final int errCode, final String errMsg) {
                        Log.i(TAG,"errCode ： " + errCode + " errMsg : " + errMsg);
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", errMsg);
                            }
                        };
                        invokeMethodOnUIThread("onUpdateQaInfo", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("deleteQaInfo")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }
                String kId = call.argument("kId");
                if (kId == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }

                // Only the kId is sent, and the outcome has no payload beyond the success flag or
                // "errMsg".
                DcaSdk.getQaManager().deleteQaInfo( kId, new Callback2() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG,"delete success");
                        Map params = new HashMap() {
                            {
                                put("success", true);
                            }
                        };
                        invokeMethodOnUIThread("onDeleteQaInfo", params);
                    }

                    @Override
                    public void onFailure(final int errCode, final String errMsg) {
                        Log.i(TAG,"errCode ： " + errCode + " errMsg : " + errMsg);
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", errMsg);
                            }
                        };
                        invokeMethodOnUIThread("onDeleteQaInfo", params);
                    }
                });
                result.success(null);
            } else if (call.method.equals("effectiveOperation")) {
                if (_initialized == false) {
                    result.error("Not initialized", "-1", null);
                    return;
                }

                if (QuavaDorAuthGrant.getInstance().isLogined() == false) {
                    result.error("Not logined", "-1", null);
                    return;
                }

                // Sends the initQa product id in the same text form as queryQaInfo, so it also
                // depends on a prior successful initQa.
                DcaSdk.getQaManager().effectiveOperation( _mQaInitResult.getProductId()+"", new Callback2() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG,"effective success");
                        Map params = new HashMap() {
                            {
                                put("success", true);
                            }
                        };
                        invokeMethodOnUIThread("onEffectiveOperation", params);
                    }

                    @Override
                    public void onFailure(final int errCode, final String errMsg) {
                        Log.i(TAG,"errCode ： " + errCode + " errMsg : " + errMsg);
                        Map params = new HashMap() {
                            {
                                put("success", false);
                                put("errMsg", errMsg);
                            }
                        };
                        invokeMethodOnUIThread("onEffectiveOperation", params);
                    }
                });
                result.success(null);
            } else {
                // Dart sees a notImplemented reply as a MissingPluginException.
                result.notImplemented();
            }
        }  catch (Exception e) {
            // Dart receives only the fixed "Exception" code; the details appear only in the stack
            // trace on standard error.
            e.printStackTrace();
            result.error("Exception", "-1", null);
        }
    }

    /**
     * Delivers the real outcome of an asynchronous call to Dart as a channel method named after
     * the request, such as "onLogin" or "onBindSkill". The SDK callbacks that call this may arrive
     * on a worker thread, but MethodChannel.invokeMethod must run on the platform main thread, so
     * the call is posted to the main looper. That needs no Activity, so results that arrive
     * between a detach and a reattach still reach Dart. After dealloc() the event is dropped.
     */
    void invokeMethodOnUIThread(final String name, final Map arguments) {
        // Each event gets its own Handler on the main looper. Runnables posted from one thread run
        // in posting order, so events from a single callback thread keep their order.
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The null check runs when the runnable executes, not when it is posted,
                        // because dealloc may clear the channel in between.
                        if (_channel != null) {
                            _channel.invokeMethod(name, arguments);
                        }
                    }
                });
    }

}
