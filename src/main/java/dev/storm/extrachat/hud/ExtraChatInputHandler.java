package dev.storm.extrachat.hud;

/**
 * register() installs nothing, so calling it has no effect.
 */
public class ExtraChatInputHandler {
    public static void register() {
    }
}
