// Stand-in for xUtils3's ViewInjector: fills @ViewInject fields and binds @Event methods by reflection.
package org.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ViewInjector {
    public void inject(Activity activity) {
        ContentView cv = contentView(activity.getClass());
        if (cv != null) activity.setContentView(cv.value());
        bind(activity, activity.getWindow().getDecorView());
    }

    public void inject(Object holder, View view) {
        bind(holder, view);
    }

    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        ContentView cv = contentView(fragment.getClass());
        if (cv == null) return null;
        View view = inflater.inflate(cv.value(), container, false);
        bind(fragment, view);
        return view;
    }

    private static boolean own(Class<?> c) {
        if (c == null) return false;
        String n = c.getName();
        return !n.startsWith("android.") && !n.startsWith("androidx.") && !n.startsWith("java.");
    }

    private static ContentView contentView(Class<?> c) {
        for (; own(c); c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) return cv;
        }
        return null;
    }

    private static void bind(Object target, View root) {
        try {
            for (Class<?> c = target.getClass(); own(c); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    ViewInject vi = f.getAnnotation(ViewInject.class);
                    if (vi == null) continue;
                    View v = root.findViewById(vi.value());
                    // A missing view is skipped silently here; xUtils reports it in its log as an
                    // invalid @ViewInject.
                    if (v == null) continue;
                    f.setAccessible(true);
                    f.set(target, v);
                }
                for (Method m : c.getDeclaredMethods()) {
                    Event ev = m.getAnnotation(Event.class);
                    if (ev == null) continue;
                    m.setAccessible(true);
                    for (int id : ev.value()) {
                        View v = root.findViewById(id);
                        if (v != null) listen(v, ev.type(), target, m);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure aborts the whole injection here; xUtils logs each failed
            // field or event and carries on.
            throw new RuntimeException("view injection failed for " + target.getClass().getName(), e);
        }
    }

    private static void listen(View view, Class<?> type, final Object target, final Method method) throws Exception {
        Object listener = Proxy.newProxyInstance(target.getClass().getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method im, Object[] args) throws Throwable {
                        if (im.getDeclaringClass() == Object.class) {
                            if (im.getName().equals("equals")) return proxy == args[0];
                            if (im.getName().equals("hashCode")) return System.identityHashCode(proxy);
                            return "Event:" + method.getName();
                        }
                        Object r;
                        try {
                            r = method.invoke(target, method.getParameterTypes().length == 0 ? new Object[0] : args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        if (im.getReturnType() == boolean.class) return r instanceof Boolean ? r : Boolean.FALSE;
                        return im.getReturnType() == void.class ? null : r;
                    }
                });
        // Every event reaches the method; xUtils drops repeated onClick and onItemClick events
        // that arrive within a short interval.
        view.getClass().getMethod("set" + type.getSimpleName(), type).invoke(view, listener);
    }
}
