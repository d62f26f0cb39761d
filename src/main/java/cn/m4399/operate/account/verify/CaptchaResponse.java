/*
 * Turns the captcha server's JSON into the background image, the slider piece and the captcha id.
 * A reply counts as successful only when its code field is 100.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

/**
 * 验证码响应。
 * <p>
 * 该类用于保存服务端返回的验证码图片背景部份和验证码滑块部分的信息。
 */
public class CaptchaResponse implements ResponseParser {
    public Bitmap backgroundBitmap;
    public Bitmap pieceBitmap;
    public String captchaId;

    @Override
    public boolean isSuccess(int httpStatusCode, JSONObject object) {
        return object.optInt("code") == 100;
    }

    @Override
    public void parse(JSONObject object) {
        // Assumes img and img2 hold decodable Base64 images. Only the top third of the img picture
        // is kept at full width: a 600-pixel-tall image gives a 200-pixel background strip.
        byte[] data = Base64.decode(object.optString("img"), Base64.DEFAULT);
        Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length);
        backgroundBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight() / 3);
        data = Base64.decode(object.optString("img2"), Base64.DEFAULT);
        pieceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        captchaId = object.optString("captchaId");
    }
}
