package com.milanix.android.asukaandroid.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method {@code (View)} that the framework binds as the listener of the view of this id.
 * Only click listeners are supported.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event
{
    int value();

    Class<?> type() default View.OnClickListener.class;
}
