/*
 * Lets players and the console chat with CleverBot through one command, keeping at most one
 * BotChatSession per sender in a map. onEnable must run first, because it builds the factory and
 * the map that the command and quit handlers use. The command creates a session, forwards text to
 * an existing one, or ends it. A player leaving, or the plugin being disabled, ends a session the
 * same way: a goodbye is sent through the bot and the map entry is dropped.
 */
package me.calremex.chatterbukkit;

import com.google.code.chatterbotapi.ChatterBotFactory;
import com.google.code.chatterbotapi.ChatterBotType;
import com.google.common.base.Joiner;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatterBukkit extends JavaPlugin implements Listener {

    private ChatterBotFactory factory;
    private Map<CommandSender, BotChatSession> sessions;

    public void onEnable() {
        factory = new ChatterBotFactory();
        sessions = new HashMap<CommandSender, BotChatSession>();
        // Registering this instance is what makes onPlayerQuit receive quit events.
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("is now enabled!");
    }

    public void onDisable() {
        // Goodbyes go out before the map is cleared, while every session is still reachable.
        for (BotChatSession session : sessions.values()) {
            session.destroySession();
        }
        sessions.clear();
        sessions = null;
        factory = null;
        getLogger().info("is now disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (cmd.getName().equalsIgnoreCase("chatterbukkit")) {
            if (sender instanceof Player || sender instanceof ConsoleCommandSender) {
                // With no arguments, the usage shown depends on state: a sender with a session is
                // offered message or destroy, and one without is offered the bot name.
                if (args.length < 1) {
                    if (sessions.containsKey(sender)) {
                        sender.sendMessage(ChatColor.RED + "Usage: /" + commandLabel + " <message|destroy>");
                        return false;
                    } else {
                        sender.sendMessage(ChatColor.RED + "Usage: /" + commandLabel + " <cleverbot>");
                        return false;
                    }
                } else {
                    // destroy is checked first and case-insensitively, so it can never reach the
                    // bot as a message.
                    if (args[0].equalsIgnoreCase("destroy")) {
                        if (sessions.containsKey(sender)) {
                            sessions.get(sender).destroySession();
                            sessions.remove(sender);
                            return true;
                        } else {
                            sender.sendMessage(ChatColor.RED + "There's no created sessions associated with you!");
                            return false;
                        }
                    } else {
                        if (!sessions.containsKey(sender)) {
                            // Only cleverbot can start a session, and any other first word from a
                            // sender without one gets the error reply below.
                            if (args[0].equalsIgnoreCase("cleverbot")) {
                                if (sender.hasPermission("chatterbukkit.cleverbot")) {
                                    BotChatSession session = new BotChatSession(sender, factory, ChatterBotType.CLEVERBOT);
                                    session.createSession();
                                    // The entry is stored only after createSession returns, so a
                                    // session that throws there is never added.
                                    sessions.put(sender, session);
                                    sender.sendMessage(ChatColor.BLUE + "[ChatterBukkit] " + ChatColor.WHITE + "Your CleverBot Session was created!");
                                    return true;
                                } else {
                                    sender.sendMessage(ChatColor.RED + "You cannot chat with CleverBot!");
                                    return false;
                                }
                            } else {
                                sender.sendMessage(ChatColor.BLUE + "[ChatterBukkit] " + ChatColor.WHITE + "An unexpected error ocurred");
                                return false;
                            }
                        } else {
                            // With an open session, all arguments form the message to the bot
                            String message = Joiner.on(" ").join(args);
                            // For example, /chatterbukkit hello there sends "hello there", and
                            // once a session exists even the word cleverbot is just text.
                            sessions.get(sender).thinkAndTell(message);
                            return true;
                        }
                    }
                }
            } else {
                sender.sendMessage("Only Players or the Console can talk intelligently!");
                return false;
            }
        }
        return false;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Only quitting players that have an entry are affected, and the goodbye is sent before
        // the entry is removed.
        if (sessions.containsKey(event.getPlayer())) {
            sessions.get(event.getPlayer()).destroySession();
            sessions.remove(event.getPlayer());
        }
    }
}
