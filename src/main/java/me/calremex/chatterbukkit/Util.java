/*
 * Gives the display name for a bot type: CLEVERBOT is named, and other types get an empty string.
 */
package me.calremex.chatterbukkit;

import com.google.code.chatterbotapi.ChatterBotType;

public class Util {

    public static String getBotName(ChatterBotType type){
        String s = "";
        if (type.equals(ChatterBotType.CLEVERBOT)) {
            s = "CleverBot";
        }
        return s;
    }
}
