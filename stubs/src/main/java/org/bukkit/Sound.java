// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit;

public enum Sound {
    CREEPER_HISS, ZOMBIE_METAL
}
