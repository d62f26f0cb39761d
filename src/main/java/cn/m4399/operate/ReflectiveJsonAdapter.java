package cn.m4399.operate;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public final class ReflectiveJsonAdapter implements JsonConverter2, JsonDeserializer {

  @Override
  public final Object serialize(Object src) {
    try {
      Map<Object, Object> map = new TreeMap<Object, Object>();
      Class clazz2 = src.getClass();
      while (true) {
        Field[] field = clazz2.getDeclaredFields();
        if (clazz2.equals(Object.class)) break;
        if ((field != null) && (field.length > 0)) {
          for (Field f : field) {
            Object wrapObject = null;
            if (f == null
                || src == null
                || "this$0".equals(f.getName())) {
              wrapObject = null;
            } else {
              // this field must be accessible
              boolean access = f.isAccessible();
              f.setAccessible(true);

              Object obj = f.get(src);
              if (obj != null) {
                // reset accessible
                f.setAccessible(access);

                wrapObject = JsonValueEncoder.encode(obj);
              } else {
                wrapObject = null;
              }
            }

            if (wrapObject != null) {
              map.put(f.getName(), wrapObject);
            }
          }
        }

        clazz2 = clazz2.getSuperclass();
      }

      return map;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final Object deserialize(Object json, Type type) {
    Object empty = null;
    if (!json.getClass().equals(org.json.JSONObject.class)) {
      return empty;
    }
    org.json.JSONObject jObject = (org.json.JSONObject) json;
    Class clazz1 = (Class) type;
    try {
      empty = clazz1.newInstance();

      while (!clazz1.equals(Object.class)) {
        Field[] field = clazz1.getDeclaredFields();
        if ((field != null) && (field.length > 0)) {
          for (Field f : field) {
            String fieldName = f.getName();
            Type fieldType = f.getGenericType();
            if (jObject.has(fieldName)) {
              f.setAccessible(true);
              f.set(empty, JsonConverter.convert(jObject.opt(fieldName), fieldType));
            }
          }
        }

        clazz1 = clazz1.getSuperclass();
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }

    return empty;
  }

  @Override
  public final boolean canHandle(Class<?> clazz) {
    return true;
  }

  /** Rethrows the given throwable unchanged, checked or not. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
