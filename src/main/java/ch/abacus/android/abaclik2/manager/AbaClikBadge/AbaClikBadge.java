/*
 * Forwards badge updates to every badger class in DEVICES through reflection, building a fresh
 * instance from the stored Context on each call.
 */
package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public class AbaClikBadge {

    /**
     * Each listed class needs a constructor taking a Context and methods setBadge(Integer) and
     * clearBadge().
     */
    private static final String[] DEVICES = {
        SamsungBadger.class.getName(),
        HuaweiBadger.class.getName(),
        SonyBadger.class.getName()
    };

    private Context context;

    public AbaClikBadge(Context context) {
        this.context = context;
    }

    public void setBadge(int number) {
        // The int is boxed to Integer, which matches the setBadge(Integer) lookup in callMethod.
        this.callMethod("setBadge", number);
    }

    public void clearBadge() {
        this.callMethod("clearBadge");
    }

    private void callMethod(String method) {
        this.callMethod(method, null);
    }

    /**
     * A null value selects the no-argument method, and any other value selects the Integer
     * overload. Each caught reflection failure is printed and the loop moves on to the next class.
     */
    private void callMethod(String method, Object value) {

        for (String device : DEVICES) {
            try {

                Class<?> clazz = Class.forName(device);

                if (value == null) {
                    clazz.getMethod(method).invoke(clazz.getDeclaredConstructor(Context.class).newInstance(this.context));
                } else {
                    clazz.getMethod(method, Integer.class).invoke(clazz.getDeclaredConstructor(Context.class).newInstance(this.context), value);
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }
}
