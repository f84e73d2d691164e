package dev.storm.extrachat;

import net.minecraft.network.chat.Component;

/**
 * A single stored message. Holds the rendered {@link Component} plus the
 * time the message was added.
 */
public class ChatTabMessage {
    private final Component message;
    /**
     * Time of day in 50 ms units since midnight; for example, 00:00:01 is stored as 20.
     */
    private final int addedTime;

    public ChatTabMessage(Component message, int addedTime) {
        this.message = message;
        this.addedTime = addedTime;
    }

    public Component getMessage() { return message; }
    public int getAddedTime() { return addedTime; }
}
