package com.calmevel.morecore.eventbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A receiver of one event type: the type argument T decides which posted events reach it.
 * HandleType picks the thread handleMessage runs on, Mode whether a newer subscription of the same
 * class replaces an older one (singleTask) or both stay registered (standard).
 */
public abstract class Subscription<T extends IEvent> {

    final HandleType handleType;
    final Mode mode;

    public Subscription() {
        this(HandleType.main, Mode.singleTask);
    }

    public Subscription(HandleType handleType, Mode mode) {
        this.handleType = handleType;
        this.mode = mode;
    }

    public abstract void handleMessage(T event);

    /**
     * The event class named by the type argument of the subclass, or null when it cannot be read.
     */
    Class<?> eventType() {
        for (Class<?> c = getClass(); c != null && c != Subscription.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Subscription.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
                if (argument instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) argument).getRawType();
                }
                return null;
            }
        }
        return null;
    }
}
