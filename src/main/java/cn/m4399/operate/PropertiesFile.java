/*
 * Wraps one .properties file in the SDK main directory. Keys and values are stored encoded through
 * PrefsStore.encode and decoded on read. Every getter returns the caller's default when the file
 * is not ready, the key is absent or the value fails to parse. putValue changes only the in-memory
 * Properties, and save writes them back to the file.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertiesFile {
  public static final String PROPERTIES_SUFFIX = ".properties";
  public String fileName;
  public Properties properties;

  public static PropertiesFile open(String fileName) {
    PropertiesFile propertiesFile = new PropertiesFile();
    // The suffix is added when missing, so "udid" opens "udid.properties".
    if (!fileName.endsWith(PROPERTIES_SUFFIX)) {
      fileName = fileName + PROPERTIES_SUFFIX;
    }
    File file = new File(SdkContext.getOptions().getMainDir(), fileName);
    // If the file cannot be ensured, the returned instance has null properties and fileName. Its
    // getters then return defaults, putValue does nothing and save returns at once.
    if (!DirUtils.ensureFile(file)) {
      return propertiesFile;
    }
    propertiesFile.properties = loadProperties(file);
    propertiesFile.fileName = fileName;
    return propertiesFile;
  }

  /**
   * The file's existence is checked on every call, so deleting it makes the getters return
   * defaults even though properties are still loaded in memory.
   */
  private boolean isReady() {
    // This checks fileName under the storage directory.
    return properties != null && !TextUtils.isEmpty(fileName)
        && new File(SdkContext.getOptions().getMainDir(), fileName).exists();
  }

  public Integer getInt(String key, Integer defaultInt) {
    if (!isReady()) {
      return defaultInt;
    }
    // Lookups use the encoded form of the key, matching how putValue stores it.
    if (!properties.containsKey(PrefsStore.encode(key))) {
      return defaultInt;
    }
    String value = PrefsStore.decode(properties.getProperty(PrefsStore.encode(key)));
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return defaultInt;
    }
  }

  public Long getLong(String key, Long defaultLong) {
    if (!isReady()) {
      return defaultLong;
    }
    if (!properties.containsKey(PrefsStore.encode(key))) {
      return defaultLong;
    }
    String value = PrefsStore.decode(properties.getProperty(PrefsStore.encode(key)));
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return defaultLong;
    }
  }

  public Float getFloat(String key, Float defaultFloat) {
    if (!isReady()) {
      return defaultFloat;
    }
    if (!properties.containsKey(PrefsStore.encode(key))) {
      return defaultFloat;
    }
    String value = PrefsStore.decode(properties.getProperty(PrefsStore.encode(key)));
    try {
      return Float.parseFloat(value);
    } catch (NumberFormatException e) {
      return defaultFloat;
    }
  }

  public Boolean getBoolean(String key, Boolean defaultBoolean) {
    if (!isReady()) {
      return defaultBoolean;
    }
    if (!properties.containsKey(PrefsStore.encode(key))) {
      return defaultBoolean;
    }
    String value = PrefsStore.decode(properties.getProperty(PrefsStore.encode(key)));

    // Unlike the other getters there is no fallback here: any stored text other than "true",
    // case-insensitive, yields false.
    return Boolean.parseBoolean(value);
  }

  public String getString(String key, String defaultString) {
    if (!isReady()) {
      return defaultString;
    }
    if (!properties.containsKey(PrefsStore.encode(key))) {
      return defaultString;
    }
    return PrefsStore.decode(properties.getProperty(PrefsStore.encode(key)));
  }

  public PropertiesFile putValue(String key, Object value) {
    if (isReady()) {
      // The value goes through String.valueOf before encoding, so a null value is stored as the
      // text "null".
      properties.put(PrefsStore.encode(key), PrefsStore.encode(String.valueOf(value)));
    }
    return this;
  }

  public void save() {
    if (TextUtils.isEmpty(fileName)) {
      return;
    }
    File file = new File(SdkContext.getOptions().getMainDir(), fileName);
    if (DirUtils.ensureFile(file)) {
      storeProperties(file, properties);
    }
  }

  /**
   * Read failures are only printed, so the result may be empty or partly loaded instead of an
   * exception being thrown.
   */
  public static Properties loadProperties(File file) {
    Properties properties = new Properties();
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      properties.load(in);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return properties;
  }

  private void storeProperties(File file, Properties properties) {
    FileOutputStream out = null;
    try {
      if (!file.exists()) {
        return;
      }
      out = new FileOutputStream(file);
      // Rewrites the whole file from the in-memory Properties, with an empty header comment.
      properties.store(out, "");
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
