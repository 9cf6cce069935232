/* Stand-in for the Bukkit API, written from this project's callers: not the real API. */
package org.bukkit.event;

public abstract class Event {
}
