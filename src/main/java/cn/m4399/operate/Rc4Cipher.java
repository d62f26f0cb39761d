/*
 * Implements the RC4 stream cipher. createState runs the key schedule into a 256-entry
 * permutation, and crypt XORs the data with the keystream while advancing that state. Because XOR
 * is its own inverse, the same call both encrypts and decrypts, as long as the state starts fresh
 * from the same key. That is why cryptWithDefaultKey builds a new state on every call.
 */
package cn.m4399.operate;

public class Rc4Cipher {

  /**
   * Invoke the core encrypting method with the default key.
   *
   * @param data The data to encrypt or decrypt.
   * @return The encrypted or decrypted data, null if <code>data</code> is null.
   */
  public static byte[] cryptWithDefaultKey(byte[] data) {
    if (data != null) {
      final Rc4State rc4State = Rc4Cipher.createState(
          "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK");

      if (rc4State != null)
        return Rc4Cipher.crypt(data, rc4State);
    }

    return null;
  }

  /**
   * Create the RC4 state from the specified key.
   *
   * @param key The key-phrase the key based on for generating the State.
   * @return The generated state, null if <code>key</code> is null or the state cannot be built.
   */
  public static Rc4State createState(String key) {
    if (key != null) {
      Rc4State state = new Rc4State();
      for (int i = 0; i < 256; ++i)
        state.sbox[i] = i;
      int j = 0, k = 0;
      state.iIndex = 0;
      state.jIndex = 0;
      for (int i = 0; i < 256; ++i, ++j) {
        try {
          // An empty key makes this modulo divide by zero and throw, so the method returns null.
          // Example: for a key char of 65 at i = 0, with k = 0 and sbox[0] = 0, k becomes 65 and
          // entries 0 and 65 swap.
          j %= key.length();
          k = (key.charAt(j) + state.sbox[i] + k) % 256;

          int t = state.sbox[i];
          state.sbox[i] = state.sbox[k];
          state.sbox[k] = t;
        } catch (Exception e) {
          // Will ignore the exceptions.
          return null;
        }
      }
      return state;
    }
    return null;
  }

  /**
   * The core method to do encryption and decryption.
   *
   * @param data The data to encrypt or decrypt.
   * @param state The state to use for encryption and decryption.
   * @return The encrypted or decrypted data, null if <code>data</code> or <code>state</code> is
   * null.
   */
  public static byte[] crypt(byte[] data, Rc4State state) {
    if (data != null && state != null) {
      int i = state.iIndex;
      int j = state.jIndex;
      for (int counter = 0; counter < data.length; ++counter) {
        i = (i + 1) % 256;
        j = (state.sbox[i] + j) % 256;

        int t = state.sbox[i];
        state.sbox[i] = state.sbox[j];
        state.sbox[j] = t;

        int k = (state.sbox[i] + state.sbox[j]) % 256;
        // The data is overwritten in place and the same array is returned. The saved indices let
        // later calls continue the keystream.
        data[counter] = (byte) (data[counter] ^ (state.sbox[k]));
      }

      state.iIndex = i;
      state.jIndex = j;

      return data;
    }
    return null;
  }

  public static class Rc4State {

    /**
     * Both methods change this state, so one state must not be shared between separate messages.
     */
    public int[] sbox;
    public int iIndex;
    public int jIndex;

    public Rc4State() {
      sbox = new int[256];
    }
  }
}
