/*
 * Single-method callback that hands a result of type T back to its caller.
 */
package me.jallarix.modsforminecraftpelite.callback;

public interface ResultCallback<T> {

    void onResult(T result);

}
