/*
 * Builds a BeanInfo for a class by scanning the public methods from getMethods. Get and is methods
 * that take no argument and return a value become readers, and set methods that take one argument
 * and return void become writers. Each accepted method is attached to the descriptor for its
 * decapitalized name, and IntrospectionException is thrown on mismatched types or duplicate
 * accessors. Methods annotated Transient exclude their property, whose entry is removed after the
 * scan. Completed results are cached per bean class in a synchronized weak map of soft references.
 */
package ch.abacus.android.lib.util.beans;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.persistence.Transient;

/**
 * Collects the properties of a bean class from its public getter and setter methods, similar to
 * java.beans.Introspector. Results are cached per bean class.
 */
public class Introspector {

    /**
     * Together with the optional set, these bits are the only modifiers an accessor may carry;
     * static or synchronized methods, for example, are rejected.
     */
    private static final int VALID_PROPERTY_METHOD_MODIFIERS = Modifier.PUBLIC | Modifier.FINAL | Modifier.NATIVE | Modifier.ABSTRACT;

    private static final int REQUIRED_PROPERTY_METHOD_MODIFIERS = Modifier.PUBLIC;

    private static final int OPTIONAL_PROPERTY_METHOD_MODIFIERS = Modifier.FINAL | Modifier.NATIVE | Modifier.ABSTRACT;

    /**
     * Each key and its soft-referenced value are the same BeanInfo instance; lookups find it
     * through a throwaway BeanInfo that is equal by bean class.
     */
    private static final Map<BeanInfo, SoftReference<BeanInfo>> beanInfoCache = new WeakHashMap<BeanInfo, SoftReference<BeanInfo>>();

    public static BeanInfo getBeanInfo(Class<?> beanClass) throws IntrospectionException {
        try {
            // This instance first acts as the cache probe and, on a miss, becomes the result that
            // gets filled.
            BeanInfo beanInfo = new BeanInfo();
            beanInfo.beanClass = beanClass;
            BeanInfo cachedBeanInfo;
            synchronized (beanInfoCache) {
                SoftReference<BeanInfo> rs = beanInfoCache.get(beanInfo);
                cachedBeanInfo = rs != null ? rs.get() : null;
            }
            if (cachedBeanInfo != null) {
                beanInfo = cachedBeanInfo;
            }
            else {
                // Building runs outside the lock, so two threads that miss at once may each build
                // a BeanInfo, and the later put replaces the earlier entry.
                Method[] methods = beanClass.getMethods();
                for (Method method : methods) {
                    // getMethods includes inherited public methods, so Object.getClass yields a
                    // read-only property named class.
                    updateBeanInfo(beanInfo, method, true);
                }
                // drop the entries of transient properties
                Iterator<Map.Entry<String, PropertyDescriptor>> i = beanInfo.getPropertyMap().entrySet().iterator();
                while (i.hasNext()) {
                    // Null values are the transient markers left by updateBeanInfo; removing them
                    // through the iterator avoids a concurrent modification error.
                    if (i.next().getValue() == null) {
                        i.remove();
                    }
                }
                synchronized (beanInfoCache) {
                    beanInfoCache.put(beanInfo, new SoftReference<BeanInfo>(beanInfo));
                }
            }
            return beanInfo;
        }
        catch (IntrospectionException e) {
            // IntrospectionException passes through unchanged, while any other throwable, errors
            // included, is wrapped.
            throw e;
        }
        catch (Throwable ex) {
            throw new IntrospectionException("internal error", ex);
        }
    }

    /**
     * When skipTypeCheck is false, is-prefixed getters must return primitive boolean and other
     * getters must not; getBeanInfo passes true, so that pairing is not enforced there.
     */
    private static void updateBeanInfo(BeanInfo beanInfo, Method method, boolean skipTypeCheck) throws IntrospectionException {

        // Read up front, but it only takes effect for methods that also pass the naming rules
        // below.
        boolean transientPropertyMethod = method.isAnnotationPresent(Transient.class);
        Class<?> returnType = method.getReturnType();

        // check if method is eligible at all
        if (!validateModifiers(method.getModifiers())) {
            return;
        }
        // Names of two characters or fewer cannot hold a prefix plus a property name; this also
        // keeps the three-character prefix slices below in range.
        if (method.getName().length() <= 2) {
            return;
        }
        final int paramTypeLen;
        Class<?> paramType;
        {
            Class<?>[] paramTypes = method.getParameterTypes();
            paramTypeLen = paramTypes.length;
            paramType = paramTypeLen != 0 ? paramTypes[0] : null;
            switch (paramTypeLen) {
            case 0:
            case 1:
                break;
            default:
                return;
            }
        }

        // is it a read method?
        final boolean readMethod;
        {
            if (returnType.equals(void.class)) {
                returnType = null;
                readMethod = false;
            }
            else {
                readMethod = true;
            }
            // skip unless exactly one of parameter and return value is present
            if ((paramTypeLen == 0) == (returnType == null)) {
                return;
            }
            // effective property type
            if (paramType == null) {
                paramType = returnType;
            }
        }

        // does it follow the naming conventions?
        boolean propertyNameByIsxxx = false;
        boolean setterPrefix = false;
        int prefixLen;
        {
            StringBuilder capitalizedPropertyName = new StringBuilder(method.getName());
            boolean prefixFound;
            // Prefixes are tried in the order get, set, is; prefixLen ends at 3 or 2, and
            // setterPrefix is true only for set.
            if (!(prefixFound = capitalizedPropertyName.subSequence(0, prefixLen = 3).equals("get"))) {
                if (!(prefixFound = setterPrefix = capitalizedPropertyName.subSequence(0, prefixLen = 3).equals("set"))) {
                    propertyNameByIsxxx = true;
                    if (!(prefixFound = capitalizedPropertyName.subSequence(0, prefixLen = 2).equals("is"))) {
                        return;
                    }
                }
            }
            // Readers must not use set and writers must use it, so int setX() and void getX(int)
            // are dropped here.
            if (readMethod != !setterPrefix) {
                return;
            }
            if (prefixLen >= capitalizedPropertyName.length()) {
                // nothing follows the prefix
                return;
            }
            // The first character after the prefix must change under toLowerCase, so getter and
            // get_x are skipped. getFirstName becomes firstName, isValid becomes valid, and getURL
            // becomes uRL because only one character is lowered.
            char decapitalized = Character.toLowerCase(capitalizedPropertyName.charAt(prefixLen));
            if (decapitalized == capitalizedPropertyName.charAt(prefixLen)) {
                return;
            }
            capitalizedPropertyName.setCharAt(prefixLen, decapitalized);
            String decapitalizedPropertyName = capitalizedPropertyName.substring(prefixLen);
            if (decapitalizedPropertyName.length() <= 0) {
                throw new AssertionError();
            }

            // is it intended to be transient?
            if (transientPropertyMethod) {
                // A null value marks the name transient. It overwrites any existing descriptor,
                // and later accessors stop at the containsKey check, so the property is excluded
                // whichever of its methods carries the annotation and in any order.
                beanInfo.properties.put(decapitalizedPropertyName, null);
                return;
            }

            // only one read or write method allowed
            BeanInfo.PropertyDescriptorImpl propdesc = (BeanInfo.PropertyDescriptorImpl) beanInfo.properties.get(decapitalizedPropertyName);
            if (propdesc == null) {
                if (beanInfo.properties.containsKey(decapitalizedPropertyName)) {
                    // property has been marked to be transient
                    return;
                }
                propdesc = new BeanInfo.PropertyDescriptorImpl(beanInfo, decapitalizedPropertyName);
                beanInfo.properties.put(decapitalizedPropertyName, propdesc);
            }

            if (!readMethod) {
                // A setter must take exactly the type an already-seen getter returns; int getAge
                // with void setAge(long) throws.
                if (propdesc.readMethod != null && !propdesc.readMethod.getReturnType().equals(paramType)) {
                    throw new IntrospectionException("Read method for '" + decapitalizedPropertyName + "' has a different return type: "
                                    + propdesc.readMethod.getReturnType() + ", expected " + paramType);
                }
                if (propdesc.writeMethod != null) {
                    throw new IntrospectionException("Redundant setter method for property '" + decapitalizedPropertyName + "'");
                }
                propdesc.writeMethod = method;
            }
            else {
                if (!skipTypeCheck && propertyNameByIsxxx != paramType.equals(boolean.class)) {
                    throw new IntrospectionException("Read method for '" + decapitalizedPropertyName + "' "
                                    + (propertyNameByIsxxx ? "implies" : "does not imply") + " the boolean primitive as property type, but returns: "
                                    + paramType);
                }
                if (propdesc.writeMethod != null && !propdesc.writeMethod.getParameterTypes()[0].equals(paramType)) {
                    throw new IntrospectionException("Write method for '" + decapitalizedPropertyName + "' has a different argument type: "
                                    + propdesc.writeMethod.getParameterTypes()[0] + ", expected " + paramType);
                }
                // A second reader for the same name throws, which includes a class that declares
                // both isActive and getActive.
                if (propdesc.readMethod != null) {
                    throw new IntrospectionException("Redundant getter method for property '" + decapitalizedPropertyName + "'");
                }
                propdesc.readMethod = method;
            }
            // Annotations of the getter and the setter accumulate on the one descriptor; methods
            // marked Transient returned earlier and add none.
            Collections.addAll(propdesc.annotations, method.getAnnotations());
        }
    }

    private static boolean validateModifiers(final int methodModifiers)

    {
        // Public is required, and besides it only final, native and abstract are allowed; an
        // abstract interface getter passes, while a public static one fails.
        return (methodModifiers & REQUIRED_PROPERTY_METHOD_MODIFIERS) == REQUIRED_PROPERTY_METHOD_MODIFIERS
                        & (methodModifiers & ~(VALID_PROPERTY_METHOD_MODIFIERS | OPTIONAL_PROPERTY_METHOD_MODIFIERS)) == 0;
    }
}
