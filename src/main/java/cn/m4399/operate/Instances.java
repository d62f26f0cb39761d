/*
 * Reflectively instantiates classes through their no-argument constructor and turns every failure
 * into a logged error and a null result; newInstance and forName both end in create.
 */
package cn.m4399.operate;

/**
 * Makes objects from classes found at run time (parsers, handlers, fragments).
 */
public final class Instances {
    private Instances() {
    }

    /** A new instance through the no-argument constructor, or null when it cannot be made. */
    public static <T> T create(Class<T> cls) {
        if (cls == null) {
            return null;
        }
        try {
            java.lang.reflect.Constructor<T> c = cls.getDeclaredConstructor();
            // Lets private or package-private constructors be used too.
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            Logger.logError("cannot instantiate %s: %s", cls, e);
            return null;
        }
    }

    public static <T> T newInstance(Class<T> cls) {
        return create(cls);
    }

    /** A new instance of the class named, when it is a kind of type; else null. */
    public static <T> T forName(String name, Class<T> type) {
        try {
            // asSubclass throws when the named class is not a kind of type, which lands in the
            // catch below just like an unknown name.
            return create(Class.forName(name).asSubclass(type));
        } catch (Exception e) {
            Logger.logError("no class %s: %s", name, e);
            return null;
        }
    }
}
