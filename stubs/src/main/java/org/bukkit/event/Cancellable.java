/* Stand-in for the Bukkit API, written from this project's callers: not the real API. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
