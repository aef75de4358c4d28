/*
 * Gives any implementing class HeLog logging at four levels, each message prefixed with
 * "[SimpleName] ". The Supplier is called on every call, not deferred.
 */
package com.misarel.hei.android.log;

import com.misarel.hei.android.utils.HeLog;

public interface Logger {
    /**
     * An anonymous class has an empty simple name, which gives the tag "[] ".
     */
    default String tag() {
        return "[" + getClass().getSimpleName() + "] ";
    }

    default void debug(Supplier<String> msg) {
        HeLog.d(tag() + msg.get());
    }

    default void info(Supplier<String> msg) {
        HeLog.i(tag() + msg.get());
    }

    default void warn(Supplier<String> msg) {
        HeLog.w(tag() + msg.get());
    }

    default void error(Supplier<String> msg) {
        HeLog.e(tag() + msg.get());
    }

    @FunctionalInterface
    interface Supplier<T> {
        T get();
    }
}
