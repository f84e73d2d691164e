package dev.storm.extrachat;

import net.minecraft.network.chat.Component;

/**
 * A single stored message. Holds the rendered {@link Component} plus the
 * time the message was added.
 */
public class ChatTabMessage {
    private final Component message;
    /**
     * Time in 50 ms units taken from the system clock; for example, 1,000 ms is stored as 20.
     */
    private final int addedTime;

    public ChatTabMessage(Component message, int addedTime) {
        this.message = message;
        this.addedTime = addedTime;
    }

    public Component getMessage() { return message; }
    public int getAddedTime() { return addedTime; }
}
