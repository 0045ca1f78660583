/*
 * Checked exception that carries no message or cause of its own.
 */
package me.jallarix.modsforminecraftpelite.exception;

public class ModParseException extends Exception {

    public ModParseException() {
    }

}
