/*
 * Reflection helpers that find constructors, methods and fields even when they are not public,
 * plus two context helpers: one reads push keys from the manifest meta-data, the other reports
 * whether a network connection is up. Each lookup tries the public API first, then falls back to
 * declared members made accessible. It prints exceptions instead of throwing them until every
 * option has failed. The obtainSupportConstructor overloads load a class by name and ask
 * getConstructor for a (Context) or (Context, String) signature, returning null on any failure.
 */
package com.bradatro.htzhcw.bdpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

public class ReflectUtil {

    /**
     * Manifest meta-data key that getPushKey reads for the application key; SECKEY below names the
     * entry for the secret key.
     */
    private final static String APPKEY = "XPUSH_APPKEY";

    private final static String SECKEY = "XPUSH_SECKEY";


    /**
     * 获取构造方法的实例
     *
     * @param classType      类型
     * @param parameterTypes 该方法的参数类型
     * @return 构造方法的实例
     * @throws NoSuchMethodException java.lang.NoSuchMethodException
     */
    public static Constructor getConstructor(Class<?> classType, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            // Class.getConstructor throws NoSuchMethodException instead of returning null when no
            // public match exists; the catch lets the search go on to declared constructors.
            Constructor constructor = classType.getConstructor(parameterTypes);  //只获取 public修饰的构造方法
            if (constructor != null) {
                return constructor;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            // Unlike getConstructor, getDeclaredConstructor sees non-public constructors, but only
            // those declared on classType itself.
            Constructor ctor = classType.getDeclaredConstructor(parameterTypes);  //取得本类的全部构造方法
            ctor.setAccessible(true);  //抑制Java对修饰符的检查 不但可以获取public修饰的构造方法,还可以获取friendly 、protected 、private修饰的构造方法
            return ctor;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Last resort is the constructor enclosing classType, which is non-null only for local or
        // anonymous classes declared inside a constructor; otherwise the lookup ends with
        // NoSuchMethodException.
        Constructor constructor = classType.getEnclosingConstructor();
        if (constructor == null) {
            throw new NoSuchMethodException();
        }
        return constructor;
    }

    /**
     * 获取可以用的构造方法
     *
     * @return 构造方法的实例
     */
    public static Constructor<?> obtainSupportConstructor(String classString) {
        try {
            // Any failure, including a class name that cannot be loaded, is swallowed here, so
            // callers must handle a null result.
            return ReflectUtil.getConstructor(Class.forName(classString), Context.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


    /**
     * Same as the single-argument overload, but looks for a constructor taking (Context, String).
     */
    public static Constructor<?> obtainSupportConstructor(String classString, String config) {
        try {
            return ReflectUtil.getConstructor(Class.forName(classString), Context.class, String.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static Method findMethod(Class<?> classType, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            Method method = classType.getMethod(name, parameterTypes);//只获取 public修饰的方法
            if (method != null) {
                return method;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Walks up the superclass chain because getDeclaredMethod only searches the class it is
        // called on; for example, a private method declared in the parent is found on the second
        // pass. Each miss prints a stack trace before moving up, and NoSuchMethodException is
        // thrown once Object's superclass (null) is reached.
        Class<?> iterator = classType;
        while (iterator != null) {
            try {
                Method method = iterator.getDeclaredMethod(name, parameterTypes); //取得本类的全部方法
                method.setAccessible(true);  //抑制Java对修饰符的检查 不但可以获取public修饰的方法,还可以获取friendly 、protected 、private修饰的方法
                return method;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            iterator = iterator.getSuperclass();
        }
        throw new NoSuchMethodException();
    }

    /**
     * 获取类中的某个字段对象
     *
     * @param classType 类
     * @param name      字段名称
     * @return 字段对象
     * @throws NoSuchFieldException java.lang.NoSuchFieldException
     */
    public static Field findField(Class<?> classType, String name) throws NoSuchFieldException {
        try {
            Field field = classType.getField(name);
            if (field != null) {
                return field;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Same superclass walk as findMethod, so a private field inherited from any ancestor is
        // found and made accessible.
        Class<?> iterator = classType;
        while (iterator != null) {
            try {
                Field field = iterator.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            iterator = iterator.getSuperclass();
        }
        throw new NoSuchFieldException();
    }


    public static String[] getPushKey(Context context) {
        ApplicationInfo appInfo;
        try {
            // GET_META_DATA is needed so that appInfo.metaData is filled from the manifest's
            // meta-data entries.
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // Objects.toString turns a missing entry into null. If the application has no
                // meta-data at all, metaData is null, and the resulting exception is caught below,
                // so the method returns null.
                String appKey = Objects.toString(appInfo.metaData.get(APPKEY), null);
                String secKey = Objects.toString(appInfo.metaData.get(SECKEY), null);
                // Both keys must be non-empty; the pair is returned as {appKey, secKey}, otherwise
                // the method falls through to null.
                if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(secKey)) {
                    return new String[]{appKey, secKey};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means no default network is active, which is reported as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isConnected();
        }
    }

}
