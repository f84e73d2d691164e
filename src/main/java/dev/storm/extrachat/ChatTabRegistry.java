package dev.storm.extrachat;

import dev.storm.extrachat.config.ChatTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Storage for HUD tab messages.
 *
 * <p>Each tab independently keeps up to
 * {@link dev.storm.extrachat.config.ChatFilterConfig#getMaxMessagesPerTab()}
 * messages; the oldest entry is dropped once the limit is exceeded.
 */
public class ChatTabRegistry {
    /**
     * This is a single shared instance, so every tab's history lives in this one map.
     */
    private static final ChatTabRegistry INSTANCE = new ChatTabRegistry();

    private final Map<String, List<ChatTabMessage>> messageMap = new LinkedHashMap<>();

    private ChatTabRegistry() {}

    public static ChatTabRegistry getInstance() { return INSTANCE; }

    /**
     * Routes a chat message into the first matching enabled tab that is
     * available on the current server and returns the set of tabs it
     * landed in.
     */
    public Set<String> route(String rawText, Component fullText, int time) {
        List<ChatTab> tabs = ExtraChatMod.getConfig().getTabs();
        int max = ExtraChatMod.getConfig().getMaxMessagesPerTab();
        Set<String> matched = new LinkedHashSet<>();

        for (ChatTab tab : tabs) {
            if (!tab.isEnabled() || !tab.isAvailableOnServer(ServerContext.currentAddress())) continue;
            if (!tab.accepts(rawText)) continue;
            // Buckets are keyed by tab name, so two tabs that share a name also share one history.
            List<ChatTabMessage> bucket = messageMap.computeIfAbsent(tab.getName(), k -> new ArrayList<>());
            bucket.add(new ChatTabMessage(fullText, time));
            // Drops down to the limit, so a bucket above a lowered limit shrinks at the next add.
            while (bucket.size() > max) bucket.remove(0);
            matched.add(tab.getName());
            // Only the first matching tab stores the message, so the returned set never holds more
            // than one name. This matches the first-match rule in shouldShowInVanilla.
            break;
        }
        return matched;
    }

    /** Returns the raw stored messages for the tab (never null). */
    public List<ChatTabMessage> getMessages(String tabName) {
        // The empty default is immutable, so callers must not add to the returned list.
        return messageMap.getOrDefault(tabName, Collections.emptyList());
    }

    /** Drop every stored message across all tabs. */
    public void clearAll() {
        messageMap.clear();
    }

    /** Drop one tab's stored messages. */
    public void clearTab(String name) {
        messageMap.remove(name);
    }

}
