// Stand-in for a Bukkit server: it loads one plugin jar and drives it from its console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

    private final PrintStream out;
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Map<String, PlayerSender> players = new HashMap<String, PlayerSender>();
    private final Sender console = new Console();
    private final Sender block = new Sender("#block", false);
    private Map<String, Object> commands;
    private JavaPlugin plugin;

    public StandInServer(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        server.load(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (server.type(line == null ? "stop" : line));
    }

    public void load(String jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        commands = (Map<String, Object>) description.get("commands");
        final String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
        plugin.init(this, new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + name + "] " + record.getMessage());
            }
        });
        plugin.onEnable();
    }

    /**
     * Runs one console line. Returns false once the server has stopped.
     */
    public boolean type(String line) throws Exception {
        String[] words = line.trim().split(" +");
        if (words[0].equals("stop")) {
            plugin.onDisable();
            return false;
        } else if (words[0].equals("op")) {
            player(words[1]).op = true;
        } else if (words[0].equals("quit")) {
            // The player stays in the map with its op flag, while a Bukkit player who quits goes
            // offline.
            PlayerQuitEvent event = new PlayerQuitEvent(player(words[1]));
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class)
                            && Arrays.equals(method.getParameterTypes(), new Class<?>[] {PlayerQuitEvent.class})) {
                        method.invoke(listener, event);
                    }
                }
            }
        } else if (words[0].startsWith("@") || words[0].equals("#block")) {
            Sender sender = words[0].equals("#block") ? block : player(words[0].substring(1));
            dispatch(sender, Arrays.copyOfRange(words, 1, words.length));
        } else {
            dispatch(console, words);
        }
        return true;
    }

    private PlayerSender player(String name) {
        if (!players.containsKey(name)) {
            players.put(name, new PlayerSender(name));
        }
        return players.get(name);
    }

    private void dispatch(Sender sender, String[] words) {
        String name = words[0].toLowerCase();
        // Only the command names in plugin.yml match; aliases are not looked up, as Bukkit would.
        if (commands.containsKey(name)) {
            try {
                // The result is ignored, whereas Bukkit sends the command's usage from plugin.yml
                // when onCommand returns false.
                plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (Throwable e) {
                sender.sendMessage("An internal error occurred while attempting to perform this command");
                e.printStackTrace();
            }
        } else {
            sender.sendMessage("Unknown command");
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * The plugin argument is ignored; Bukkit ties the listener to the plugin and refuses one that
     * is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    class Sender implements CommandSender {

        final String name;
        boolean op;

        Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        /**
         * Ignores the permission name and answers with the op flag, while Bukkit checks the named
         * permission and its default.
         */
        public boolean hasPermission(String permission) {
            return op;
        }
    }

    class Console extends Sender implements ConsoleCommandSender {

        Console() {
            super("Console", true);
        }
    }

    class PlayerSender extends Sender implements Player {

        PlayerSender(String name) {
            super(name, false);
        }

        public String getDisplayName() {
            return name;
        }
    }
}
