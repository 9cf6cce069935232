/* Stand-in for the Bukkit API, written from this project's callers: not the real API. */
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
