/*
 * Exchanges an OAuth authorization code for tokens, then fetches the user's profile, in two
 * chained asynchronous OkHttp calls. getAccess_token builds the token URL from the app key, the
 * app secret and the code. Its callback parses openid and access_token and passes them to
 * getUserMesg, which requests sns/userinfo and hands the raw body to getWxUserInfo. Each step
 * starts only after the previous reply parsed, and both callbacks run on OkHttp's background
 * threads, not the UI thread. Network failures and malformed replies are only logged, and nothing
 * is returned to the caller.
 */
package com.bradatro.htzhcw.lml;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.bradatro.htzhcw.utils.RequestCode;
import com.tencent.mm.opensdk.utils.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginImpl {
    String TAG = "WXLoginImpl";

    /**
     * Returns as soon as the request is queued; the outcome is seen only in the callback below.
     */
    public void getAccess_token( String code) {
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                +"appid="+ RequestCode.WXAppKey
                +"&secret="+ RequestCode.WXAppSecret
                +"&code="+code
                +"&grant_type=authorization_code"  ;
        final Request request = new Request.Builder()
                .url (path)
                .get ()
                .build ();
        // A new client is built for each request, so the two calls share no connection pool or
        // settings.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue (new Callback () {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: " );
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, which can be read only once, so the text is kept in
                // str for parsing.
                String str = response.body().string();
                // the body holds the access and refresh tokens, so only the status is logged
                Log.d(TAG, "onResponse: " + response.code());
                Log.e(TAG, "onResponse: " + response.code());
                    try {
                    // getString throws JSONException when a key is absent, for example in an error
                    // reply without openid. Such a reply lands in the catch and the profile
                    // request is never made.
                    JSONObject jsonObject = new JSONObject(str);
                    String openId = jsonObject.getString("openid").toString().trim();
                    String access_token = jsonObject.getString("access_token").toString().trim();
                    // refresh_token and expires_in must also be present, because a missing one
                    // throws before getUserMesg is reached.
                    String refresh_token = jsonObject.getString("refresh_token").toString().trim();
                    String expires_in = jsonObject.getString("expires_in").toString().trim();
                    getUserMesg(access_token,openId);
                    } catch (JSONException e) {
                    e.printStackTrace();
                    }
            }
            });
    }

    /**
     * Second step, reached only from the token callback on OkHttp's thread; it needs the
     * access_token and openid from that reply.
     */
    private void getUserMesg(String access_token, String openId) {
        String path = "https://api.weixin.qq.com/sns/userinfo?"
                +"access_token="+access_token
                +"&openid="+openId ;
        final Request request = new Request.Builder()
                .url(path)
                .get()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback () {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Log.e("------", "全部数据: "+str);
                try{
                    JSONObject jsonObject=new JSONObject(str);
                    String nickname = jsonObject.getString("nickname");
                    // get(...).toString() turns a numeric value into its digits, so 1 becomes "1".
                    String sex = jsonObject.get("sex").toString();
                    String headimgurl = jsonObject.getString("headimgurl");
                    String country = jsonObject.getString("country");
                    String openId = jsonObject.getString("openid");
                    String province = jsonObject.getString("province");
                    // optString yields "" when unionid is missing instead of aborting. Any other
                    // missing field throws and skips getWxUserInfo.
                    String unionid = jsonObject.optString("unionid");
                    String city = jsonObject.getString("city");

                    Log.e(TAG, "用户基本信息:" );
                    Log.e(TAG, "nickname:"+nickname );
                    Log.e(TAG, "sex:       "+sex );
                    Log.e(TAG, "headimgurl:"+headimgurl );
                    Log.e(TAG, "openid:"+openId );
                    Log.e(TAG, "country:"+country );
                    Log.e(TAG, "province:"+province );
                    Log.e(TAG, "unionid:"+unionid );
                    Log.e(TAG, "city:"+city );
                    // Only the raw body goes on; the parsed fields stay local to this callback.
                    getWxUserInfo(str);
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * End of the chain: it receives the full userinfo JSON text and only logs it.
     */
    private void getWxUserInfo(String str){
        Log.e("------", "获取到的微信信息: "+str);
    }
}
