/*
 * Runs the compiled plugin from target/classes inside StandInServer and checks what the server
 * prints for each typed console line. startCleverbot runs once before any test and points the http
 * proxy properties at an echoing CleverbotStandIn, so every bot reply is predictable and answer
 * can build it. JUnit makes a new instance per test, so each test gets a fresh printed buffer and
 * a fresh server from load that writes all its output there. type marks the buffer size, runs the
 * line, then polls only the text printed after that mark.
 */
package me.calremex.chatterbukkit;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.CleverbotStandIn;
import standin.StandInServer;

public class ChatterBukkitTest {

    private ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeClass
    public static void startCleverbot() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back below.
        CleverbotStandIn cleverbot = new CleverbotStandIn(0);
        // Daemon, so its endless accept loop does not keep the JVM alive after the tests.
        cleverbot.setDaemon(true);
        cleverbot.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cleverbot.getPort()));
    }

    @Before
    public void load() throws Exception {
        // The same charset decodes the buffer in type, so each colour code's section sign is one
        // byte both ways.
        server = new StandInServer(new PrintStream(printed, true, "ISO-8859-1"));
        server.load("target/classes");
        assertTrue(printed.toString().contains("[ChatterBukkit] is now enabled!"));
    }

    /**
     * Types a line and waits for each text among what it prints, colour codes left out, since the
     * reply threads share one chatter-bot-api session.
     */
    private void type(String line, String... texts) throws Exception {
        int start = printed.size();
        server.type(line);
        for (String text : texts) {
            String shown = "";
            // Up to 100 polls, the first without sleeping and the rest 50 ms apart, give a reply
            // about five seconds before the assertion below fails.
            for (int i = 0; i < 100 && !shown.contains(text); i++) {
                Thread.sleep(i == 0 ? 0 : 50);
                shown = printed.toString("ISO-8859-1").substring(start).replaceAll("\u00A7.", "");
            }
            assertTrue("expected " + text + " in:\n" + shown, shown.contains(text));
        }
    }

    private static String answer(String line) {
        return "CleverBot: Why do you say \"" + line + "\"?";
    }

    @Test
    public void consoleOpensChatsAndDestroysASession() throws Exception {
        type("chatterbukkit", "[Console] Usage: /chatterbukkit <cleverbot>");
        type("chatterbukkit hello", "[Console] [ChatterBukkit] An unexpected error ocurred");
        type("chatterbukkit destroy", "There's no created sessions associated with you!");
        type("chatterbukkit cleverbot", "[Console] [ChatterBukkit] Console: Hi, I am Console!",
                "Your CleverBot Session was created!", answer("Hi, I am Console!"));
        type("chatterbukkit", "Usage: /chatterbukkit <message|destroy>");
        type("chatterbukkit how are you today", "Console: how are you today", answer("how are you today"));
        type("chatterbukkit destroy", "Console: Bye!", answer("Bye!"));
        type("chatterbukkit", "Usage: /chatterbukkit <cleverbot>");
    }

    @Test
    public void onlyOpsAndConsoleChatAndQuittingEndsTheSession() throws Exception {
        type("#block chatterbukkit cleverbot", "[#block] Only Players or the Console can talk intelligently!");
        type("@bob chatterbukkit cleverbot", "[bob] You cannot chat with CleverBot!");
        type("op bob");
        type("@bob chatterbukkit cleverbot", "[bob] [ChatterBukkit] bob: Hi, I am bob!",
                "[bob] [ChatterBukkit] " + answer("Hi, I am bob!"));
        type("quit bob", "bob: Bye!", "[bob] [ChatterBukkit] " + answer("Bye!"));
        type("@bob chatterbukkit hi", "[bob] [ChatterBukkit] An unexpected error ocurred");
    }

    @Test
    public void stopEndsEverySession() throws Exception {
        type("chatterbukkit cleverbot", answer("Hi, I am Console!"));
        type("op alice");
        type("@alice chatterbukkit cleverbot", answer("Hi, I am alice!"));
        type("stop", "[ChatterBukkit] is now disabled!", "Console: Bye!", "alice: Bye!",
                "[Console] [ChatterBukkit] " + answer("Bye!"),
                "[alice] [ChatterBukkit] " + answer("Bye!"));
    }
}
