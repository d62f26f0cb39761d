package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Sign-in stand-in: the 4399 account server's verification (captcha) routes. When a test sets
 * {@link #ask}, the login's oauth answer asks for that verification (code 101) until the request
 * carries a passed one. The block (jigsaw) captcha: an image with a gap at a place made per captcha;
 * a slide within a few units of it passes, a wrong one ends that captcha. The SMS verification: an
 * image code to send the SMS, the SMS code "sent" to the phone (printed, as the phone would show it),
 * then the phone and code checked. What a person would read from an image is printed too.
 */
public final class CaptchaRoutes {
    public static final String JIGSAW_GET = "/captcha/jigsaw-get.html";
    public static final String JIGSAW_CHECK = "/captcha/jigsaw-check.html";
    public static final String IMAGE_CAPTCHA = "/openapiv2/oauth-captcha.html";
    public static final String SMS_SEND = "/openapiv2/oauth-smPhoneSms.html";
    public static final String PHONE_VALIDATE = "/openapiv2/oauth-doPhoneValidate.html";
    /** Width of the jigsaw image in the units the client slides in. */
    public static final int JIGSAW_WIDTH = 544;

    /** The verification the login asks for: "block", "sms", or null for none. */
    public static String ask;

    /** jigsaw captcha id -> x of its gap. */
    private static final Map<String, Integer> gaps = new ConcurrentHashMap<>();
    /** passed jigsaw token -> its captcha id. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** image captcha id -> its code. */
    private static final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    /** phone -> the SMS code last sent to it. */
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** phone + code pairs that passed the phone validation. */
    private static final Map<String, Boolean> validated = new ConcurrentHashMap<>();
    private static final AtomicLong issued = new AtomicLong();
    private static volatile String lastImage = "";

    private CaptchaRoutes() {
    }

    static void reset() {
        ask = null;
        gaps.clear();
        tokens.clear();
        imageCodes.clear();
        smsCodes.clear();
        validated.clear();
    }

    static void register() {
        reset();
        StandinServer.route(JIGSAW_GET, CaptchaRoutes::jigsaw);
        StandinServer.route(JIGSAW_CHECK, CaptchaRoutes::jigsawCheck);
        StandinServer.route(IMAGE_CAPTCHA, CaptchaRoutes::imageCaptcha);
        StandinServer.route(SMS_SEND, CaptchaRoutes::sendSms);
        StandinServer.route(PHONE_VALIDATE, CaptchaRoutes::validatePhone);
    }

    /** The x of a jigsaw captcha's gap (what the image shows). */
    public static int gap(String captchaId) {
        return gaps.get(captchaId);
    }

    /** The code the image captcha shown last reads. */
    public static String imageCode() {
        return imageCodes.get(lastImage);
    }

    /** The SMS code last sent to phone. */
    public static String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * The login's oauth answer when it must ask for a verification (code 101 with the user, the
     * captcha's url and type), or null when none is asked or the request carries a passed one.
     */
    static StandinServer.Answer required(StandinServer.Request request, JSONObject user) {
        if (ask == null || passed(request.param("captcha"))) {
            return null;
        }
        try {
            JSONObject result = new JSONObject().put("user", user);
            if ("sms".equals(ask)) {
                result.put("type", 1);
            } else {
                result.put("type", 0).put("url", "https://captcha-api.example" + JIGSAW_GET
                        + "?device=" + request.param("device"));
            }
            return OperateRoutes.answer(101, "请完成安全验证", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether captcha (the client's verified values, a JSON text) is one that passed; each passes once. */
    private static boolean passed(String captcha) {
        try {
            JSONObject json = new JSONObject(captcha);
            if ("0".equals(json.optString("type"))) {
                String id = tokens.remove(json.optString("v_token"));
                return id != null && id.equals(json.optString("captcha_id"));
            }
            return validated.remove(json.optString("phone") + ":" + json.optString("sms_code")) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String md5(String text) {
        return PartnerRoutes.md5(text);
    }

    private static String png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * A jigsaw captcha: the image (three bands, the top one shown: grey with a dark gap) and the
     * piece, with the gap at a place made from the captcha id.
     */
    private static StandinServer.Answer jigsaw(StandinServer.Request request) {
        String id = md5("captcha" + issued.incrementAndGet());
        int gap = 120 + Integer.parseInt(id.substring(0, 4), 16) % 300;
        gaps.put(id, gap);
        int height = 136;
        int piece = 68;
        // The image is flat colour with a plain dark block for the gap, so the gap can be found
        // from colour alone, where a real jigsaw captcha cuts the gap from a picture.
        BufferedImage image = new BufferedImage(JIGSAW_WIDTH, height * 3, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9FB8C8));
        g.fillRect(0, 0, JIGSAW_WIDTH, height * 3);
        g.setColor(new Color(0x303030));
        g.fillRect(gap, 0, piece, height);
        BufferedImage pieceImage = new BufferedImage(piece, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D p = pieceImage.createGraphics();
        p.setColor(new Color(0xF0A030));
        p.fillRect(0, 0, piece, height);
        System.out.println("stand-in: jigsaw captcha " + id + " shows its gap at " + gap);
        try {
            return StandinServer.Answer.json(new JSONObject().put("code", 100).put("captchaId", id)
                    .put("img", png(image)).put("img2", png(pieceImage)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks a slide: v is the AES text of {"x":N}; within 6 units of the gap passes. Each captcha takes one try. */
    private static StandinServer.Answer jigsawCheck(StandinServer.Request request) {
        String id = request.param("captchaId");
        Integer gap = gaps.remove(id);
        if (gap == null) {
            return OperateRoutes.answer(102, "验证码已失效，请刷新", new JSONObject());
        }
        int x;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(md5.digest("YOUR_KEY_SEED".getBytes(StandardCharsets.UTF_8)), "AES"),
                    new IvParameterSpec("YOUR_16_BYTE_IV_".getBytes(StandardCharsets.UTF_8)));
            byte[] text = cipher.doFinal(Base64.getMimeDecoder().decode(request.param("v").replace(' ', '+')));
            x = new JSONObject(new String(text, StandardCharsets.UTF_8)).getInt("x");
        } catch (Exception e) {
            return OperateRoutes.answer(400, "参数错误", new JSONObject());
        }
        if (Math.abs(x - gap) > 6) {
            return OperateRoutes.answer(101, "验证失败，请重试", new JSONObject());
        }
        String token = md5(id + x);
        tokens.put(token, id);
        try {
            return OperateRoutes.answer(100, "success", new JSONObject().put("token", token));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The image code that must be entered to have an SMS sent: four digits made per captcha. */
    private static StandinServer.Answer imageCaptcha(StandinServer.Request request) {
        if (request.param("device").isEmpty()) {
            return OperateRoutes.answer(400, "missing device", null);
        }
        String id = md5("captcha" + issued.incrementAndGet());
        String code = String.valueOf(1000 + Integer.parseInt(id.substring(0, 4), 16) % 9000);
        imageCodes.put(id, code);
        lastImage = id;
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.BLACK);
        g.drawString(code, 30, 25);
        System.out.println("stand-in: image captcha " + id + " reads " + code);
        try {
            return OperateRoutes.answer(200, "success", new JSONObject().put("captcha_id", id).put("image", png(image)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone the client sent (base64 of its prefix and the number). */
    private static String phone(StandinServer.Request request) {
        try {
            String text = new String(Base64.getDecoder().decode(request.param("phone")), StandardCharsets.UTF_8);
            return text.startsWith("TiXOU") ? text.substring(5) : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Sends the SMS code when the image code is right (each image code is used once). */
    private static StandinServer.Answer sendSms(StandinServer.Request request) {
        String phone = phone(request);
        if (!phone.matches("1\\d{10}")) {
            return OperateRoutes.answer(10211, "手机号错误", new JSONObject());
        }
        String code = imageCodes.remove(request.param("captcha_id"));
        if (code == null || !code.equals(request.param("captcha_code"))) {
            return OperateRoutes.answer(10212, "图形验证码错误", new JSONObject());
        }
        String sms = String.valueOf(100000 + Integer.parseInt(md5(phone + issued.incrementAndGet()).substring(0, 5), 16) % 900000);
        smsCodes.put(phone, sms);
        System.out.println("stand-in: SMS to " + phone + ": code " + sms);
        return OperateRoutes.answer(200, "success", new JSONObject());
    }

    /** Checks the phone and the SMS code last sent to it. */
    private static StandinServer.Answer validatePhone(StandinServer.Request request) {
        String phone = phone(request);
        String code = request.param("sms_code");
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return OperateRoutes.answer(10213, "短信验证码错误", new JSONObject());
        }
        smsCodes.remove(phone);
        validated.put(phone + ":" + code, true);
        return OperateRoutes.answer(200, "success", new JSONObject());
    }
}
