/*
 * Converts objects to and from JSON by reflection over the declared fields of a class and all its
 * superclasses. serialize collects non-null field values, encoded by JsonValueEncoder, into a
 * TreeMap keyed by field name, so the keys come out sorted. deserialize creates an instance with
 * the no-arg constructor and sets every field whose name appears in the JSONObject, converting the
 * value through JsonConverter.convert. Any failure is rethrown unwrapped via sneakyThrow.
 */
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
      Class clazz = src.getClass();
      while (true) {
        Field[] fields = clazz.getDeclaredFields();
        if (clazz.equals(Object.class)) break;
        if ((fields != null) && (fields.length > 0)) {
          for (Field f : fields) {
            Object wrapObject = null;
            // this$0 holds an inner class's enclosing instance, so it is skipped to avoid
            // serializing the outer object.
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
              // Subclass fields are visited first, so a superclass field with the same name
              // replaces the subclass value in the map.
              map.put(f.getName(), wrapObject);
            }
          }
        }

        clazz = clazz.getSuperclass();
      }

      return map;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final Object deserialize(Object json, Type type) {
    Object instance = null;
    // Only an exact JSONObject is accepted; anything else, including a subclass, returns null. The
    // type must be a Class, and fields absent from the JSON keep the values set by the
    // constructor.
    if (!json.getClass().equals(org.json.JSONObject.class)) {
      return instance;
    }
    org.json.JSONObject jObject = (org.json.JSONObject) json;
    Class clazz = (Class) type;
    try {
      instance = clazz.newInstance();

      while (!clazz.equals(Object.class)) {
        Field[] fields = clazz.getDeclaredFields();
        if ((fields != null) && (fields.length > 0)) {
          for (Field f : fields) {
            String fieldName = f.getName();
            Type fieldType = f.getGenericType();
            if (jObject.has(fieldName)) {
              f.setAccessible(true);
              f.set(instance, JsonConverter.convert(jObject.opt(fieldName), fieldType));
            }
          }
        }

        clazz = clazz.getSuperclass();
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }

    return instance;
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
