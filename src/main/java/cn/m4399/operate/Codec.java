package cn.m4399.operate;

public class Codec {

  public String encode(byte[] base64) {
    // NO_WRAP is passed to Base64 before the text encoding; decode() applies only the text
    // decoding.
    return PrefsStore.encode(
        android.util.Base64.encodeToString(base64, android.util.Base64.NO_WRAP));
  }

  public String decode(String base64) {
    return PrefsStore.decode(base64);
  }

  public String encode(String content) {
    return PrefsStore.encode(content);
  }
}
