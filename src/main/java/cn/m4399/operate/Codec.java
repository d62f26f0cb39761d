package cn.m4399.operate;

public class Codec {

  public String encode(byte[] base64) {
    // Flag 2 is passed to Base64Coder before the text encoding; decode() applies only the text
    // decoding.
    return TextCodec.encode(Base64Coder.encodeToString(base64, 2));
  }

  public String decode(String base64) {
    return TextCodec.decode(base64);
  }

  public String encode(String content) {
    return TextCodec.encode(content);
  }
}
