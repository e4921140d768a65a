package com.milanix.android.asukaandroid;

import android.view.View;

import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads @ContentView and fills @ViewInject fields and binds @Event methods of a screen from its
 * root view, for each class between the screen's own class and the framework base.
 */
final class ViewInjector
{
    private ViewInjector()
    {
    }

    static int layoutOf(Object target)
    {
        ContentView contentView = target.getClass().getAnnotation(ContentView.class);
        return contentView == null ? 0 : contentView.value();
    }

    static void inject(final Object target, Class<?> base, View root)
    {
        for (Class<?> c = target.getClass(); c != null && c != base; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null)
                {
                    field.setAccessible(true);
                    try
                    {
                        field.set(target, root.findViewById(inject.value()));
                    } catch (IllegalAccessException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods())
            {
                Event event = method.getAnnotation(Event.class);
                if (event == null)
                {
                    continue;
                }
                if (event.type() != View.OnClickListener.class)
                {
                    throw new IllegalArgumentException("@Event supports click listeners only: " + method);
                }
                View view = root.findViewById(event.value());
                if (view == null)
                {
                    throw new IllegalStateException("@Event view not found for " + method);
                }
                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            method.invoke(target, v);
                        } catch (IllegalAccessException e)
                        {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e)
                        {
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException)
                            {
                                throw (RuntimeException) cause;
                            }
                            throw new IllegalStateException(cause);
                        }
                    }
                });
            }
        }
    }
}
