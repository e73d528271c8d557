/*
 * Holds one command sender's conversation with a chatterbot. The constructor builds the bot from
 * the factory, and createSession opens the bot session and sends a greeting. Each thinkAndTell
 * call echoes the sender's text and starts a ThinkThread, which asks the session for a reply and
 * sends it back to the same sender. The session, bot, type and sender fields are shared with those
 * threads, which read them after thinkAndTell returns. createSession must run before thinkAndTell,
 * because the threads call the session it sets.
 */
package me.calremex.chatterbukkit;

import com.google.code.chatterbotapi.ChatterBot;
import com.google.code.chatterbotapi.ChatterBotFactory;
import com.google.code.chatterbotapi.ChatterBotSession;
import com.google.code.chatterbotapi.ChatterBotThought;
import com.google.code.chatterbotapi.ChatterBotType;

import org.apache.commons.lang.Validate;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BotChatSession {

    private CommandSender sender;

    private ChatterBotType type;

    private ChatterBot bot;
    private ChatterBotSession session;

    /**
     * A factory failure is only printed, so construction never throws, and the resulting null bot
     * is rejected later by createSession.
     */
    public BotChatSession(CommandSender sender, ChatterBotFactory factory, ChatterBotType type){
        this.sender = sender;
        this.type = type;
        ChatterBot createdBot = null;
        // Any failure while creating the bot is printed here, which leaves bot null.
        try {
            createdBot = factory.create(type);
        } catch (Exception e){
            e.printStackTrace();
            createdBot = null;
        }

        if (createdBot != null){
            this.bot = createdBot;
        } else {
            bot = null;
            session = null;
        }
    }

    public void createSession(){
        Validate.notNull(bot);
        session = bot.createSession();
        // The greeting goes through the bot like any other message, so the first reply arrives on
        // its own thread.
        thinkAndTell("Hi, I am " + getName() + "!");
    }

    public String getName(){
        // Players are shown by display name, and any other sender, such as the console, is
        // labelled Console.
        return sender instanceof Player ? ((Player)sender).getDisplayName() : "Console";
    }


    public void thinkAndTell(String text){
        Validate.notNull(text);
        sender.sendMessage(ChatColor.BLUE + "[ChatterBukkit] " + ChatColor.DARK_GRAY + getName() +
                ChatColor.DARK_GREEN + ": " + ChatColor.WHITE + text);
        ChatterBotThought thought = new ChatterBotThought();
        thought.setText(text);
        // The bot's reply is fetched off the calling thread
        (new ThinkThread(thought)).start();
    }

    public void destroySession(){
        thinkAndTell("Bye!");
    }

    class ThinkThread extends Thread{

        private boolean destroying;

        private ChatterBotThought thought;

        public ThinkThread(ChatterBotThought thought){
            this(thought, false);
        }

        public ThinkThread(ChatterBotThought thought, boolean destroying){
            this.thought = thought;
            this.destroying = destroying;

        }

        @Override
        public void run() {
            try {
                // The session's answer replaces the thought, so thought.getText() below is the
                // bot's reply rather than the text that was sent.
                thought = session.think(thought);
            } catch (Exception e){
                e.printStackTrace();
                sender.sendMessage(ChatColor.RED + "CleverBot could not answer!");
                return;
            }
            if (destroying){
                session = null;
                bot = null;
                type = null;
                sender = null;
            } else {
                sender.sendMessage(ChatColor.BLUE + "[ChatterBukkit] " + ChatColor.GOLD + Util.getBotName(type) +
                        ChatColor.DARK_GREEN + ": " + ChatColor.WHITE + thought.getText());
            }
            this.interrupt();
        }
    }
}
