/*
 * Checks how chat and system messages are routed to tabs. The first enabled tab whose rules match
 * claims a message. The file also covers AND/OR combination, server-restricted tabs, removal from
 * vanilla chat unless showInAll, trimming to the history limit, and each FilterType's match.
 * Messages arrive through TestHost.chat and TestHost.game. stored reads a tab's history from
 * ChatTabRegistry, oldest first, and vanilla reads the vanilla chat lines, both as plain strings;
 * other test classes import stored.
 */
package dev.storm.extrachat;

import static dev.storm.extrachat.TestHost.config;
import static dev.storm.extrachat.TestHost.rule;
import static dev.storm.extrachat.TestHost.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.filter.FilterRule;
import dev.storm.extrachat.filter.FilterType;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RoutingTest {
    @TempDir Path dir;

    static List<String> stored(String tab) {
        return ChatTabRegistry.getInstance().getMessages(tab).stream().map(m -> m.getMessage().getString()).toList();
    }

    static List<String> vanilla(Minecraft mc) {
        return mc.gui.getChat().getMessages().stream().map(Component::getString).toList();
    }

    @Test
    void messageLandsInFirstMatchingEnabledTabOnly() throws Exception {
        // Off is disabled, and First and Second overlap on "gold", so the order of the tabs
        // decides the claim.
        TestHost.start(dir, config("",
                tab("Off", "\"enabled\": false, ", rule("CONTAINS", "gold")),
                tab("First", "", rule("CONTAINS", "gold")),
                tab("Second", "", rule("CONTAINS_IGNORE_CASE", "GOLD"))));
        TestHost.chat("selling gold");
        // false sends a normal chat line rather than an action-bar overlay.
        TestHost.game("Gold rush", false);
        assertEquals(List.of(), stored("Off"));
        // "selling gold" matches First and Second, but only the first enabled match stores it, and
        // the disabled Off is skipped.
        assertEquals(List.of("selling gold"), stored("First"));
        // "Gold rush" fails First's case-sensitive rule, so it falls through to Second.
        assertEquals(List.of("Gold rush"), stored("Second"));
    }

    @Test
    void andNeedsEveryRuleOrNeedsOne() throws Exception {
        TestHost.start(dir, config("",
                tab("All", "\"matchMode\": \"AND\", ", rule("STARTS_WITH", "[Party]"), rule("ENDS_WITH", "!")),
                tab("Any", "\"matchMode\": \"OR\", ", rule("EQUALS", "ping"), rule("REGEX", "^\\\\d+$"))));
        // "[Party] go!" meets both All rules, "[Party] wait" lacks the "!", ping and 42 each meet
        // one Any rule, and pong meets none.
        TestHost.chat("[Party] go!");
        TestHost.chat("[Party] wait");
        TestHost.chat("ping");
        TestHost.chat("42");
        TestHost.chat("pong");
        assertEquals(List.of("[Party] go!"), stored("All"));
        assertEquals(List.of("ping", "42"), stored("Any"));
    }

    @Test
    void serverListLimitsATab() throws Exception {
        // The entry is in mixed case with a port. Joining play.example.net is still expected to
        // match it, so the comparison ignores case and port.
        String cfg = config("", tab("Hub", "\"serverRestricted\": true, \"serverAddresses\": [\"Play.Example.net:25565\"], ",
                rule("CONTAINS", "hi")));
        Minecraft mc = TestHost.start(dir, cfg);
        // start leaves the host in singleplayer (joinWorld("")), where the restricted tab claims
        // nothing.
        TestHost.chat("hi in singleplayer");
        mc.joinWorld("other.example.net");
        TestHost.chat("hi elsewhere");
        mc.joinWorld("play.example.net");
        TestHost.chat("hi on the hub");
        assertEquals(List.of("hi on the hub"), stored("Hub"));
        // Messages no tab claims stay in vanilla chat.
        assertEquals(List.of("hi in singleplayer", "hi elsewhere"), vanilla(mc));
    }

    @Test
    void claimedMessageLeavesVanillaChatUnlessShowInAll() throws Exception {
        Minecraft mc = TestHost.start(dir, config("",
                tab("Hidden", "", rule("CONTAINS", "secret")),
                tab("Shown", "\"showInAll\": true, ", rule("CONTAINS", "news"))));
        TestHost.chat("a secret");
        TestHost.game("the news", false);
        TestHost.chat("plain talk");
        // true puts the message on the action bar. It is left there even though it contains
        // "secret".
        TestHost.game("secret on the action bar", true);
        // "a secret" is taken out of vanilla chat, while "the news" is claimed by Shown yet kept
        // because of showInAll.
        assertEquals(List.of("the news", "plain talk"), vanilla(mc));
        assertEquals(List.of("a secret"), stored("Hidden"));
        assertEquals("secret on the action bar", mc.gui.getOverlayMessage().getString());
    }

    @Test
    void loweringTheHistoryLimitTrimsAtTheNextMessage() throws Exception {
        TestHost.start(dir, config("\"maxMessagesPerTab\": 50, ", tab("Log", "", rule("STARTS_WITH", "#"))));
        // Sixty messages #0 to #59 under a limit of 50 keep the newest 50, so the oldest is #10.
        for (int i = 0; i < 60; i++) TestHost.chat("#" + i);
        assertEquals(50, stored("Log").size());
        assertEquals("#10", stored("Log").get(0));

        // Lowering the limit trims nothing at once. The next message trims 51 entries to the
        // newest 20, #41 to #60.
        ExtraChatMod.getConfig().setMaxMessagesPerTab(20);
        TestHost.chat("#60");
        assertEquals(20, stored("Log").size());
        assertEquals("#60", stored("Log").get(19));
    }

    @Test
    void filterTypesMatchAsNamed() {
        String text = "Hello World";
        // Each row holds a type, a value and the expected result against "Hello World". Empty
        // values and the unparsable "([" match nothing instead of throwing.
        Object[][] cases = {
                {FilterType.CONTAINS, "lo W", true}, {FilterType.CONTAINS, "lo w", false},
                {FilterType.CONTAINS_IGNORE_CASE, "LO w", true},
                {FilterType.STARTS_WITH, "Hello", true}, {FilterType.STARTS_WITH, "hello", false},
                {FilterType.STARTS_WITH_IGNORE_CASE, "hELLO", true},
                {FilterType.ENDS_WITH, "World", true}, {FilterType.ENDS_WITH, "Hello", false},
                {FilterType.ENDS_WITH_IGNORE_CASE, "WORLD", true},
                {FilterType.EQUALS, "Hello World", true}, {FilterType.EQUALS, "hello world", false},
                {FilterType.EQUALS_IGNORE_CASE, "hello world", true},
                {FilterType.REGEX, "o\\sW", true}, {FilterType.REGEX, "^World", false},
                {FilterType.REGEX, "([", false}, {FilterType.CONTAINS, "", false}, {FilterType.REGEX, "", false},
        };
        for (Object[] c : cases) {
            assertEquals(c[2], new FilterRule((FilterType) c[0], (String) c[1]).matches(text), c[0] + " " + c[1]);
        }
        // setValue re-checks the pattern, so isRegexValid follows the current value.
        FilterRule bad = new FilterRule(FilterType.REGEX, "([");
        assertFalse(bad.isRegexValid());
        bad.setValue("(a)");
        assertTrue(bad.isRegexValid());
        // "(a)" matches inside "cat", so REGEX searches anywhere in the text rather than matching
        // the whole string.
        assertTrue(bad.matches("cat"));
    }
}
