/*
 * Wraps Java reflection so that lookups and calls report failure as null or false instead of
 * checked exceptions. The finders (getField, findMethod, findConstructor) try the public API
 * first, then fall back to declared members and mark each hit accessible. Their results go to
 * getFieldValue, setFieldValue, invokeMethod, invokeMethodRethrow and newInstance, each of which
 * returns null or false when given a null member. Only invokeMethodRethrow lets an exception
 * thrown by the invoked code reach the caller.
 */
package com.telrarex.flashlight.reflect;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ReflectUtils {
	// getField covers public fields of the class, its superclasses and its interfaces. The loop
	// below then checks each class's declared fields, private ones included, from the class up
	// through its superclasses, and returns the first match made accessible.
	private static Field findDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException {
		if (clazz == null || TextUtils.isEmpty(name)) {
			return null;
		}
		
		try {
			Field f = clazz.getField(name);

			if (f != null)
				return f;
		} catch (Exception e) {
		}

		while (clazz != null) {
			try {
				Field f = clazz.getDeclaredField(name);
				f.setAccessible(true);

				return f;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}

		throw new NoSuchFieldException();
	}

	public static Field getField(Class<?> clazz, String name) {
		try {
			return findDeclaredField(clazz, name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
	
	// A null result is ambiguous: it comes from a null field, a failed read, or a field that
	// really holds null.
	public static Object getFieldValue(Field f, Object obj) {
		if (f == null)
			return null;

		Object value = null;
		try {
			value = f.get(obj);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return value;
	}

	public static boolean setFieldValue(Field f, Object obj, Object value) {
		if (f == null)
			return false;

		try {
			f.set(obj, value);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	public static Class<?> classForName(String name) {
		if (TextUtils.isEmpty(name))
			return null;

		Class<?> clazz = null;
		try {
			clazz = Class.forName(name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return clazz;
	}

	// Uses the same two-stage search as for fields, and parameter types must match exactly; null
	// is returned when nothing matches.
	public static Method findMethod(Class<?> cls, String methodName,
			Class<?>... params) {
		if (cls == null || TextUtils.isEmpty(methodName))
			return null;

		Method m;
		try {
			m = cls.getMethod(methodName, params);
			if (m != null)
				return m;
		} catch (NoSuchMethodException e) {
		}

		Class<?> current = cls;
		while (current != null) {
			try {
				m = current.getDeclaredMethod(methodName, params);

				if (m != null) {
					m.setAccessible(true);
					return m;
				}
			} catch (NoSuchMethodException e) {
				// Try super class
			}

			current = current.getSuperclass();
		}

		return null;
	}

	// Void methods and every failure both yield null, so null alone does not tell success from
	// failure.
	public static Object invokeMethod(Method m, Object obj, Object... args) {
		if (m == null)
			return null;

		Object ret = null;
		try {
			ret = m.invoke(obj, args);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		return ret;
	}

	public static Object invokeMethodRethrow(Method m, Object obj,
			Object... args) throws Throwable {
		if (m == null)
			return null;

		Object ret = null;
		try {
			ret = m.invoke(obj, args); 
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Unwraps the invoked method's own exception and rethrows it as is; access and
			// argument errors are still only printed and return null.
			if (e.getTargetException() != null)
				throw e.getTargetException();
			else 
				e.printStackTrace();
		} 

		return ret;
	}

	// Collects only the interfaces that each class in the chain declares directly, not the
	// interfaces those interfaces extend. The LinkedHashSet drops repeats and keeps first-seen
	// order, and a null class gives an empty array.
	public static Class<?>[] getAllInterfaces(Class<?> cls) {
		Set<Class> classes = new LinkedHashSet<Class>();
		Class<?> current = cls;

		while (current != null) {
			Class<?>[] ifs = current.getInterfaces();
			if (ifs != null && ifs.length > 0) {
				for (int i = 0; i < ifs.length; ++i) {
					classes.add(ifs[i]);
				}
			}

			current = current.getSuperclass();
		}

		return classes.toArray(new Class<?>[classes.size()]);
	}


	// The miss on the public lookup is printed even when the declared lookup then succeeds.
	public static Constructor<?> findConstructor(Class<?> cls, Class<?>... types) {
		if (cls == null)
			return null;

		try {
			return cls.getConstructor(types);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			// try declared constructor with accessible
			try {
				Constructor<?> constructor = cls.getDeclaredConstructor(types);
				constructor.setAccessible(true);
				return constructor;
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	public static Object newInstance(Constructor<?> constructor, Object... args) {
		if (constructor == null)
			return null;

		try {
			return constructor.newInstance(args);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}
}
