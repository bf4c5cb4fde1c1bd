/*
 * Exposes a speech platform's account linking, smart-home skill binding and Q&A knowledge
 * management to Flutter through one method channel, with onMethodCall dispatching on the method
 * name. Login must come first: it initializes the SDK once, links the third-party account and, on
 * success, stores the tokens and ids that the later skill calls send. initQa must succeed before
 * the Q&A calls that read _mQaInitResult. Each SDK callback reports back through
 * invokeMethodOnUIThread, which posts to the main looper. On detach, clean() drops the channel and
 * the state, so callbacks that arrive later send nothing.
 */
package com.lorladex.realitythird;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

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
 * Bridges the "quavador_flutter" channel to the speech SDK. Every handled call answers at once
 * with null (or an error if a precondition fails) once the SDK request is issued. The real outcome
 * comes later as a separate call back to Dart ("onLogin", "onBindSkill", and so on). That callback
 * carries a map with "success" and then either the payload or "errMsg"/"error_result".
 */
public class QuavadorFlutterPlugin implements
        MethodChannel.MethodCallHandler,
        FlutterPlugin
{
    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String TAG = "ContentValues";

    /**
     * Created in setup and nulled in clean. invokeMethodOnUIThread checks it before and after
     * posting because SDK callbacks can arrive after a detach.
     */
    private MethodChannel _channel;
    /**
     * Set by the first login call that passes its argument check, before the account link result
     * is known. It stays true through logout, and only clean resets it. The other handlers refuse
     * with "Not initialized" while it is false.
     */
    private boolean _initialized = false;
    /**
     * Used both as the argument to DcaSdk.initialize and as the source of the main looper in
     * invokeMethodOnUIThread.
     */
    private Context _applicationContext;

    /**
     * The session fields below are written only in the login success callback and cleared by
     * logout. bindSkill, unbindSkill, queryAccountStatus, updateApplianceAlias and getAuthCode
     * read them instead of taking them as call arguments.
     */
    private String _accessToken;
    private String _refreshToken;
    /**
     * Passed unchanged to the token request as the access token lifetime; logout sets it to 0.
     */
    private int _expires_in;
    private String _clientId;
    private String _productId;
    private String _skillId;
    /**
     * Filled only by a successful initQa callback. queryQaInfo, addQaInfo, updateQaInfo and
     * effectiveOperation dereference it, so before that they throw NullPointerException, which the
     * catch in onMethodCall turns into an "Exception" error.
     */
    private QaInitResult _mQaInitResult;
    /**
     * Turns QaInfo objects into JSON strings for the onQueryQaInfo and onQueryQaInfoDetail events,
     * because the channel codec cannot encode those SDK objects directly.
     */
    private Gson _gson = new Gson();

    // Plugin registration.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Path for the older registrar-based embedding, while onAttachedToEngine covers the newer
        // one. Both end in setup, so the channel name and handler are the same either way.
        QuavadorFlutterPlugin instance = new QuavadorFlutterPlugin();
        instance.setup(registrar.messenger(), registrar.context());
    }

    /**
     * Dart calls reach onMethodCall only after this has registered the handler.
     */
    private void setup(
            final BinaryMessenger messenger,
            final Context applicationContext)
    {
        _channel = new MethodChannel(messenger, "quavador_flutter");
        _channel.setMethodCallHandler(this);
        _applicationContext = applicationContext;
    }

    /**
     * Undoes setup and forgets the tokens, ids and Q&A result, so an engine that attaches again
     * starts as if nothing had logged in. That includes running DcaSdk.initialize again on the
     * next login.
     */
    private void clean()
    {
        // Detaching the handler first means no further Dart calls reach onMethodCall on this
        // instance.
        _channel.setMethodCallHandler(null);
        _channel = null;
        _applicationContext = null;
        _initialized = false;
        _accessToken = null;
        _refreshToken = null;
        _clientId = null;
        _productId = null;
        _skillId = null;
        _mQaInitResult = null;
        // The Q&A query callbacks test for this null Gson to drop results that arrive late.
        _gson = null;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        setup(
            flutterPluginBinding.getBinaryMessenger(),
            flutterPluginBinding.getApplicationContext());
    }

    /**
     * SDK callbacks can still run after this, but invokeMethodOnUIThread sees the null channel and
     * context and sends nothing.
     */
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        clean();
    }

    /**
     * Each branch checks its preconditions in a fixed order (initialized, then logged in, then
     * arguments), issues one SDK request and answers with null before the SDK replies. The error
     * calls pass the short text as the error code and "-1" as the message, so Dart sees code "Not
     * logined" with message "-1".
     */
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result)
    {
        try
        {
            if (call.method.equals("login"))
            {
                final String thirdPlatformUid = call.argument("thirdPlatformUid");
                final String accessToken = call.argument("accessToken");
                final String refreshToken = call.argument("refreshToken");
                // The argument is read as an Integer and unboxed. If it is missing, a
                // NullPointerException is thrown before the null check below, and the outer catch
                // answers with "Exception" rather than "Paras error".
                final int expires_in = call.argument("expires_in");
                final String clientId = call.argument("clientId");
                final String manufactureSecret = call.argument("manufactureSecret");
                final String apiKey = call.argument("apiKey");
                final String apiSecret = call.argument("apiSecret");
                final String productId = call.argument("productId");
                final String skillId = call.argument("skillId");
                // All nine strings must be present. An empty string passes this check and goes to
                // the SDK as it is.
                if (thirdPlatformUid == null
                    || accessToken == null
                    || refreshToken == null
                    || clientId == null
                    || manufactureSecret == null
                    || apiKey == null
                    || apiSecret == null
                    || productId == null
                    || skillId == null) {
                    result.error("Paras error", "-1", null);
                    return;
                }

                // The SDK is initialized with the apiKey and apiSecret of the first login only. A
                // later login with different keys skips this block because _initialized stays true
                // until clean.
                if (!_initialized)
                {
                    // With no application context there is nothing to initialize with, so the
                    // login stops before any SDK call.
                    if (_applicationContext == null)
                    {
                        result.error("Application context is null", "-1", null);
                        return;
                    }
                    DcaSdk.initialize(_applicationContext, apiKey, apiSecret);
                    // Set before linkAccount reports, so a failed link still leaves the SDK
                    // initialized and lets logout and the other handlers pass their first check.
                    _initialized = true;
                }

                // 使用第三方信息做关联
                AccountListener listener = new AccountListener() {
                    // Stores the tokens and ids only here, so a failed link keeps whatever an
                    // earlier successful login stored. The values come from this call's final
                    // locals, captured by the anonymous listener.
                    @Override
                    public void onSuccess() {
                        _accessToken = accessToken;
                        _refreshToken = refreshToken;
                        _expires_in = expires_in;

                        _clientId = clientId;
                        _productId = productId;
                        _skillId = skillId;

                        // Double-brace initialization makes an anonymous HashMap subclass, and the
                        // channel codec encodes it like any other Map.
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                        }};
                        invokeMethodOnUIThread("onLogin", args);
                    }

                    @Override
                    public void onError(int code, final String msg) {
                        Log.e(TAG, "code : " + code + " msg : " + msg);
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", msg);
                        }};
                        invokeMethodOnUIThread("onLogin", args);
                    }
                };
                // manufactureSecret, apiKey and apiSecret are used for this request and for
                // initialization but are never stored in fields.
                QuavaDorAuthGrant.getInstance().linkAccount(thirdPlatformUid, accessToken, manufactureSecret, listener);
                // Replies before linkAccount reports, so Dart must wait for the "onLogin" event to
                // learn the outcome.
                result.success(null);
            }
            else if (call.method.equals("logout"))
            {
                // Logout needs only initialization, not a logged-in state, so calling it twice is
                // accepted.
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                // Clears the stored session so that skill calls after a new login cannot reuse
                // these tokens. _initialized and _mQaInitResult are left as they are.
                _accessToken = null;
                _refreshToken = null;
                _expires_in = 0;
                _clientId = null;
                _productId = null;
                _skillId = null;

                // Called after the local state is cleared. The reply is sent without waiting for
                // any SDK confirmation.
                QuavaDorAuthGrant.getInstance().unlogin();
                result.success(null);
            }
            else if (call.method.equals("getUserId"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                // The login state is asked from the SDK each time, not read from the stored token
                // fields.
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }

                // Unlike the other handlers, this one is synchronous. The id is converted with
                // String.valueOf and returned directly in the reply, and no event follows.
                String userId = String.valueOf(QuavaDorAuthGrant.getInstance().getAccountManager().getUserId());
                result.success(userId);
            }
            else if (call.method.equals("getAuthCode"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // The code challenge is passed through unchanged; this plugin never builds or
                // checks it.
                String codeChallenge = call.argument("codeChallenge");
                if (codeChallenge == null)
                {
                    result.error("Paras error", "-1", null);
                    return;
                }

                // The listener is registered on the shared OAuthManager before the request is
                // sent, so the reply to this request has a receiver.
                OAuthManager.getInstance().setOAuthListener(new OAuthCodeListener() {
                    @Override
                    public void onSuccess(final String authcode) {
                        // Only a fixed text is logged, so the auth code itself does not appear in
                        // the log.
                        Log.d(TAG, "authcode received");
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                            put("authCode", authcode);
                        }};
                        invokeMethodOnUIThread("onGetAuthcode", args);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Log.d(TAG, "onError : " + errMsg);
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", errMsg);
                        }};
                        invokeMethodOnUIThread("onGetAuthcode", args);
                    }
                });
                // _clientId comes from the last successful login. If no link has succeeded on this
                // instance, it is null here.
                OAuthManager.getInstance().requestAuthCode(codeChallenge,
                        "http://dui.callback",
                        _clientId);
                result.success(null);
            }
            else if (call.method.equals("bindSkill"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // skillVersion is the only per-call value. The product, skill and token details
                // come from the fields stored by login.
                String skillVersion = call.argument("skillVersion");
                if (skillVersion == null)
                {
                    result.error("Paras error", "-1", null);
                    return;
                }

                // Builds the token payload from the login session fields. If the login callback
                // has not stored them on this instance, these setters receive null and 0.
                SmartHomeTokenRequest request = new SmartHomeTokenRequest();
                request.setProductId(_productId);
                request.setSkillId(_skillId);
                request.setSkillVersion(skillVersion);
                request.setSmartHomeAccessToken(_accessToken);
                request.setSmartHomeRefreshToken(_refreshToken);
                request.setAccessTokenExpiresIn(_expires_in);

                // 绑定第三方账户信息
                DcaSdk.getSmartHomeManager().updateSmartHomeTokenInfo(request, new DcaListener() {
                    // Only HTTP 200 counts as success. Any other code, such as 201 or 204, goes to
                    // the failure branch with the raw body under "error_result".
                    @Override
                    public void onResult(int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG, "httpResponseBody : " + httpResponseBody);
                        if (httpResponseCode == 200) {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", true);
                                put("success_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onBindSkill", args);
                        } else {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", false);
                                put("error_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onBindSkill", args);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.d(TAG, "IOException : " + e.getMessage());
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("error_result", e.getMessage());
                        }};
                        invokeMethodOnUIThread("onBindSkill", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("unbindSkill"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // Unbinds using the skill and product ids stored at login; no arguments are read
                // from the call.
                DcaSdk.getSmartHomeManager().unbindSmartHomeAccount(_skillId, _productId, new DcaListener() {
                    @Override
                    public void onResult(int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG, "httpResponseCode : " + httpResponseCode);
                        Log.d(TAG, "httpResponseBody : " + httpResponseBody);
                        if (httpResponseCode == 200) {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", true);
                                put("success_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onUnbindSkill", args);
                        } else {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", false);
                                put("error_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onUnbindSkill", args);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.e(TAG, "onFailure ");
                        e.printStackTrace();
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("error_result", e.getMessage());
                        }};
                        invokeMethodOnUIThread("onUnbindSkill", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("querySkill"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // No ids or call arguments are passed to this request. The same 200-only rule as
                // in bindSkill decides success.
                DcaSdk.getSmartHomeManager().querySmartHomeSkill(new DcaListener() {
                    @Override
                    public void onResult(int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG, "httpResponseCode : " + httpResponseCode);
                        Log.d(TAG, "httpResponseBody : " + httpResponseBody);
                        if (httpResponseCode == 200) {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", true);
                                put("success_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onQuerySkill", args);
                        } else {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", false);
                                put("error_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onQuerySkill", args);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.e(TAG, "onFailure ");
                        e.printStackTrace();
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("error_result", e.getMessage());
                        }};
                        invokeMethodOnUIThread("onQuerySkill", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("queryAccountStatus"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }

                String skillVersion = call.argument("skillVersion");
                if (skillVersion == null)
                {
                    result.error("Paras error", "-1", null);
                    return;
                }
                // The argument order here is skill id, version, product id. updateApplianceAlias
                // below puts the appliance id first and the alias last, so keep each order as
                // written.
                DcaSdk.getSmartHomeManager().querySmartHomeAccountStatus(_skillId, skillVersion, _productId, new DcaListener() {
                    @Override
                    public void onResult(int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG, "httpResponseCode : " + httpResponseCode);
                        Log.d(TAG, "httpResponseBody : " + httpResponseBody);
                        if (httpResponseCode == 200) {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", true);
                                put("success_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onQueryAccountStatus", args);
                        } else {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", false);
                                put("error_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onQueryAccountStatus", args);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.e(TAG, "onFailure ");
                        e.printStackTrace();
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("error_result", e.getMessage());
                        }};
                        invokeMethodOnUIThread("onQueryAccountStatus", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("updateApplianceAlias"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // The appliance id and alias come from Dart, while the skill and product ids come
                // from the login fields.
                String applianceId = call.argument("applianceId");
                String alias = call.argument("alias");
                if (applianceId == null || alias == null)
                {
                    result.error("Paras error", "-1", null);
                    return;
                }
                DcaSdk.getSmartHomeManager().updateApplianceAlias(applianceId, _skillId, _productId, alias, new DcaListener() {
                    @Override
                    public void onResult(int httpResponseCode, final String httpResponseBody) {
                        Log.d(TAG, "httpResponseCode : " + httpResponseCode);
                        Log.d(TAG, "httpResponseBody : " + httpResponseBody);
                        if (httpResponseCode == 200) {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", true);
                                put("success_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onUpdateApplianceAlias", args);
                        } else {
                            Map<String, Object>  args = new HashMap<String, Object>() {{
                                put("success", false);
                                put("error_result", httpResponseBody);
                            }};
                            invokeMethodOnUIThread("onUpdateApplianceAlias", args);
                        }
                    }

                    @Override
                    public void onFailure(final IOException e) {
                        Log.e(TAG, "onFailure ");
                        e.printStackTrace();
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("error_result", e.getMessage());
                        }};
                        invokeMethodOnUIThread("onUpdateApplianceAlias", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("initQa"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // Must succeed before queryQaInfo, addQaInfo, updateQaInfo and effectiveOperation,
                // because its result supplies the product, topic and skill ids they send.
                DcaSdk.getQaManager().initQa(new Callback<QaInitResult>() {
                    @Override
                    public void onSuccess(QaInitResult qaInitResult) {
                        // Overwrites any earlier result, and the Q&A calls that read it use this
                        // object until clean.
                        _mQaInitResult = qaInitResult;
                        Log.i(TAG, "init success");
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                        }};
                        invokeMethodOnUIThread("onInitQa", args);
                    }
                    @Override
                    public void onFailure(int errCode, String err) {
                        Log.i(TAG, "onFailure : " + errCode + " errMsg : " + err);
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", err);
                        }};
                        invokeMethodOnUIThread("onInitQa", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("queryQaInfo"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }
                // Concatenating with "" turns the product id into a String, so a product id of 42
                // is sent as "42". Without an earlier initQa result this line throws before the
                // SDK is called.
                DcaSdk.getQaManager().queryQaInfo(_mQaInitResult.getProductId()+"", new Callback<List<QaInfo>>() {
                    @Override
                    public void onSuccess(List<QaInfo> qaInfos) {
                        Log.i(TAG, "query success");
                        // After a detach, clean() has dropped the Gson and the channel, so the
                        // event is dropped.
                        if (_gson == null) {
                            return;
                        }
                        // Each QaInfo becomes its own JSON string, so Dart receives a list of
                        // strings under "models" and must decode each entry. An empty SDK list
                        // gives an empty list.
                        List<String> models = new ArrayList<>();
                        for (QaInfo qa : qaInfos)
                        {
                            models.add(_gson.toJson(qa));
                        }
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                            put("models", models);
                        }};
                        invokeMethodOnUIThread("onQueryQaInfo", args);
                    }
                    @Override
                    public void onFailure(int errCode, String err) {
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", err);
                        }};
                        invokeMethodOnUIThread("onQueryQaInfo", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("queryQaInfoDetail"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }
                String kId = call.argument("kId");
                if (kId == null)
                {
                    result.error("Paras error", "-1", null);
                    return;
                }

                // The detail lookup needs only the kId. Unlike queryQaInfo, it does not touch
                // _mQaInitResult and so works before initQa.
                DcaSdk.getQaManager().queryQaInfoDetail(kId, new Callback<QaInfo>() {
                    @Override
                    public void onSuccess(QaInfo qaInfo) {
                        Log.i(TAG, "query success");
                        // After a detach, clean() has dropped the Gson and the channel, so the
                        // event is dropped.
                        if (_gson == null) {
                            return;
                        }
                        // The single item is sent as one JSON string under "infoModel", not as a
                        // list.
                        String jsonStr = _gson.toJson(qaInfo);
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                            put("infoModel", jsonStr);
                        }};
                        invokeMethodOnUIThread("onQueryQaInfoDetail", args);
                    }

                    @Override
                    public void onFailure(int errCode, String err) {
                        Log.e(TAG, "onFailure ："+"errCode " + errCode + " errMsg : " + err);
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", err);
                        }};
                        invokeMethodOnUIThread("onQueryQaInfoDetail", args);
                    }

                });
                result.success(null);
            }
            else if (call.method.equals("addQaInfo"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }

                // The list elements are not checked. One that is not a String fails with
                // ClassCastException inside the loops below, and that is still within the try.
                List<String> questions = call.argument("questions");
                List<String> answers = call.argument("answers");
                if (questions == null || answers == null)
                {
                    result.error("Paras error", "-1", null);
                    return;
                }

                QaInfo qa = new QaInfo();
                // The new entry is always attached to the first topic id and the first skill id
                // from initQa. An empty list there throws IndexOutOfBoundsException, which becomes
                // an "Exception" error.
                qa.setProductId(_mQaInitResult.getProductId());
                qa.setTopicId(_mQaInitResult.getTopicIds().get(0));
                qa.setSkillId(_mQaInitResult.getSkillIds().get(0));

                // qa相关配置
                List<QaInfo.QuestionBean> questionsDeploy = new ArrayList<QaInfo.QuestionBean>();
                // Questions and answers become separate lists with no pairing, so their lengths
                // need not match. For example, two questions and one answer give two QuestionBeans
                // and one AnswerBean. Empty lists also pass the null check.
                for (String q : questions)
                {
                    QaInfo.QuestionBean qb = new QaInfo.QuestionBean();
                    qb.setQuestionName(q);
                    questionsDeploy.add(qb);
                }
                List<QaInfo.AnswerBean> answersDeploy = new ArrayList<QaInfo.AnswerBean>();
                for (String a : answers)
                {
                    QaInfo.AnswerBean ab = new QaInfo.AnswerBean();
                    ab.setAnswerName(a);
                    answersDeploy.add(ab);
                }

                // The lists are attached only after both loops finish, so a bad element stops the
                // call before any SDK request.
                qa.setQuestion(questionsDeploy);
                qa.setAnswer(answersDeploy);
                // The returned QaInfo is ignored and the event carries only the success flag, so
                // this call gives Dart no kId for the new entry.
                DcaSdk.getQaManager().addQaInfo(qa, new Callback<QaInfo>() {
                    @Override
                    public void onSuccess(QaInfo qaInfo) {
                        Log.i(TAG, "add success");
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                        }};
                        invokeMethodOnUIThread("onAddQaInfo", args);
                    }
                    @Override
                    public void onFailure(int errCode, String err) {
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", err);
                        }};
                        invokeMethodOnUIThread("onAddQaInfo", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("updateQaInfo"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }

                List<String> questions = call.argument("questions");
                List<String> answers = call.argument("answers");
                String kId = call.argument("kId");
                if (questions == null || answers == null || kId == null)
                {
                    result.error("Paras error", "-1", null);
                    return;
                }

                QaInfo qa = new QaInfo();
                // kId selects the entry to change. The same initQa ids as in addQaInfo are set
                // again, along with the question and answer lists built below.
                qa.setkId(kId);

                qa.setProductId(_mQaInitResult.getProductId());
                qa.setTopicId(_mQaInitResult.getTopicIds().get(0));
                qa.setSkillId(_mQaInitResult.getSkillIds().get(0));

                // qa相关配置
                List<QaInfo.QuestionBean> questionsDeploy = new ArrayList<QaInfo.QuestionBean>();
                for (String q : questions)
                {
                    QaInfo.QuestionBean qb = new QaInfo.QuestionBean();
                    qb.setQuestionName(q);
                    questionsDeploy.add(qb);
                }
                List<QaInfo.AnswerBean> answersDeploy = new ArrayList<QaInfo.AnswerBean>();
                for (String a : answers)
                {
                    QaInfo.AnswerBean ab = new QaInfo.AnswerBean();
                    ab.setAnswerName(a);
                    answersDeploy.add(ab);
                }

                qa.setQuestion(questionsDeploy);
                qa.setAnswer(answersDeploy);

                // Callback2 reports success with no payload, so the event carries only the flag.
                DcaSdk.getQaManager().updateQaInfo(qa, new Callback2() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "update success");
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                        }};
                        invokeMethodOnUIThread("onUpdateQaInfo", args);
                    }
                    @Override
                    public void onFailure(int errCode, String err) {
                        Log.i(TAG, "errCode ： "+errCode+" errMsg : " + err);
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", err);
                        }};
                        invokeMethodOnUIThread("onUpdateQaInfo", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("deleteQaInfo"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }

                String kId = call.argument("kId");
                if (kId == null)
                {
                    result.error("Paras error", "-1", null);
                    return;
                }
                // Only the kId is needed. This branch does not read _mQaInitResult, so it does not
                // require initQa.
                DcaSdk.getQaManager().deleteQaInfo(kId, new Callback2() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "delete success");
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                        }};
                        invokeMethodOnUIThread("onDeleteQaInfo", args);
                    }
                    @Override
                    public void onFailure(int errCode, String err) {
                        Log.i(TAG, "errCode ： "+errCode+" errMsg : " + err);
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", err);
                        }};
                        invokeMethodOnUIThread("onDeleteQaInfo", args);
                    }
                });
                result.success(null);
            }
            else if (call.method.equals("effectiveOperation"))
            {
                if (!_initialized)
                {
                    result.error("Not initialized", "-1", null);
                    return;
                }
                if (!QuavaDorAuthGrant.getInstance().isLogined())
                {
                    result.error("Not logined", "-1", null);
                    return;
                }

                // Uses the same product id conversion as queryQaInfo and, like it, needs an
                // earlier successful initQa.
                DcaSdk.getQaManager().effectiveOperation(_mQaInitResult.getProductId()+"", new Callback2() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "effective success");
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", true);
                        }};
                        invokeMethodOnUIThread("onEffectiveOperation", args);
                    }
                    @Override
                    public void onFailure(int errCode, String err) {
                        Log.i(TAG, "errCode ： "+errCode+" errMsg : " + err);
                        Map<String, Object>  args = new HashMap<String, Object>() {{
                            put("success", false);
                            put("errMsg", err);
                        }};
                        invokeMethodOnUIThread("onEffectiveOperation", args);
                    }
                });
                result.success(null);
            }
            else
            {
                // Unknown method names get notImplemented, which Dart sees as a
                // MissingPluginException.
                result.notImplemented();
            }
        }
        catch (Exception e)
        {
            // Catches only what is thrown while the call itself is handled, such as a null
            // unboxing, a bad cast or a missing initQa result. Exceptions inside SDK callbacks run
            // later and are not caught here.
            e.printStackTrace();
            // The exception detail goes only to the stack trace; Dart gets the fixed code
            // "Exception".
            result.error("Exception", "-1", null);
        }
    }


    /**
     * Sends an event to Dart on the main looper, because the channel must be used from the
     * platform main thread and SDK callbacks give no such guarantee. After clean() has nulled the
     * context or channel, before or after the post, the event is dropped without notice.
     */
    void invokeMethodOnUIThread(final String name, final Map arguments) {
        // This check keeps a Handler from being built on a null context after clean.
        if (_applicationContext != null && _channel != null) {
            // A new Handler bound to the main looper is made for each event. Only the looper
            // decides where the Runnable runs.
            Handler handler = new Handler(_applicationContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because clean may run between the post and
                    // its execution on the main thread.
                    if (_channel != null) {
                        _channel.invokeMethod(name, arguments);
                    }
                }
            });
        }
    }
}
