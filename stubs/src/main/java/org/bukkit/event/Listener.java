// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.event;

public interface Listener {
}
