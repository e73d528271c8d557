// Stand-in for Bukkit's ChatColor.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), DARK_GRAY('8'), DARK_GREEN('2'), WHITE('f'), GOLD('6'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    // The section sign and the code's character, as a server sends it.
    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
