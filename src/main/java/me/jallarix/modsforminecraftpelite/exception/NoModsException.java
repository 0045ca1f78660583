/*
 * Unchecked, message-less marker that the first page of a mod list was empty.
 */
package me.jallarix.modsforminecraftpelite.exception;

public class NoModsException extends RuntimeException {
}
