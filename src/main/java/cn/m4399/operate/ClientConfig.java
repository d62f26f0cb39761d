/*
 * Holds the credential and endpoint settings that arrive DES-encrypted inside a server response.
 * The network layer first asks isSuccess whether a response is usable. It then calls parse, which
 * decrypts the "config" string through decrypt and copies values from the "app" and "api" objects
 * into the public fields. isComplete reports whether all six settings ended up non-empty, and the
 * getters expose them; the class is Serializable so a parsed instance can be stored whole.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

/** Maintaining the information that the client needs for some interconnection features. */
public class ClientConfig implements ResponseParser, Serializable {
    /**
     * Fixed so that serialized copies stay compatible while the field layout stays the same.
     */
    public static final long serialVersionUID = 5248967882356067238L;

    public static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";
    public static final int CIPHER_DECRYPT_MODE = Cipher.DECRYPT_MODE;
    public static final byte[] EMPTY_IV = {};

    public static final String EMPTY_STRING = "";
    public static final String CHARSET_NAME = "utf-8";

    public String telecomAppId;
    public String telecomSecret;
    public String telecomApi;

    public String appId;
    public String appSecret;
    public String apiDefault;

    @Override
    public boolean isSuccess(int statusCode, JSONObject jsonObject) {
        // A response is usable only when the HTTP status is 200, the body's "code" is 100 and
        // "result" is present and not JSON null; optInt gives 0 for a missing "code", which fails
        // the check.
        return statusCode == 200 && jsonObject.optInt("code") == 100 && !jsonObject.isNull("result");
    }

    public String getApiDefault() {
        return apiDefault;
    }

    public String getTelecomAppId() {
        return telecomAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getTelecomSecret() {
        return telecomSecret;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so any field parse never set, for example
     * because "tianyi" was missing, makes this false.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(telecomAppId)
                && !TextUtils.isEmpty(telecomSecret)
                && !TextUtils.isEmpty(telecomApi)
                && !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(appSecret)
                && !TextUtils.isEmpty(apiDefault);
    }

    @Override
    public String toString() {
        return "ClientConfig{"
                + "keyTelecom='" + telecomAppId + '\'' + ""
                + ", secretTelecom='" + telecomSecret + '\'' + ""
                + ", apiTelecom='" + telecomApi + ""
                + appId + ""
                + appSecret + ""
                + apiDefault + "'" + '}';
    }

    @Override
    public void parse(JSONObject jsonObject) {
        try {
            // When decryption fails, decrypt returns "{}", which parses to an empty object and
            // leaves every field with its earlier value.
            JSONObject decodedJsonObject = new JSONObject(decrypt(jsonObject.optString("config")));

            JSONObject appObj = decodedJsonObject.optJSONObject("app");
            if (appObj != null) {
                JSONObject tmp = appObj.optJSONObject("tianyi");
                if (tmp != null) {
                    // optString yields "" for a missing key, so a partial object leaves empty
                    // strings that isComplete then rejects.
                    telecomAppId = tmp.optString("appId");
                    telecomSecret = tmp.optString("secret");
                }
                tmp = appObj.optJSONObject("");
                if (tmp != null) {
                    appId = tmp.optString("appId");
                    appSecret = tmp.optString("secret");
                }
            }

            JSONObject apiObj = decodedJsonObject.optJSONObject("api");
            if (apiObj != null) {
                telecomApi = apiObj.optString("tianyi");
                apiDefault = apiObj.optString("");
            }
        } catch (JSONException e) {
            // Only the JSONObject construction above can throw, and it runs before any assignment,
            // so text that is not JSON changes no field.
            e.printStackTrace();
        }
    }

    private String decrypt(String body) {
        try {
            // Any backslash left in the text, such as one escaping a '/', is dropped so the Base64
            // decoder sees only Base64 characters.
            body = body.replaceAll("\\\\", "");
            DESKeySpec keySpec = new DESKeySpec(EMPTY_STRING.getBytes(CHARSET_NAME));
            SecretKey key = SecretKeyFactory.getInstance("DES")
                    .generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(CIPHER_DECRYPT_MODE, key, new IvParameterSpec(EMPTY_IV));
            // The steps undo encryption in reverse order: Base64 decoding without line wrapping,
            // DES-CBC decryption with PKCS5 padding removed, then reading the bytes as UTF-8.
            return new String(cipher.doFinal(
                    Base64.decode(body.getBytes(CHARSET_NAME), Base64.NO_WRAP)), CHARSET_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any failure, such as bad Base64, wrong padding or an unsupported charset,
        // so parse gets an empty JSON object instead of an exception.
        return "{}";
    }

    public String getTelecomApi() {
        return telecomApi;
    }
}
