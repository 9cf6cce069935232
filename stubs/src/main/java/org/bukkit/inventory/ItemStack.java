// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemStack {
    private final Material type;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** The item's own enchantments with their levels; a change here enchants the item. */
    public Map<Enchantment, Integer> getEnchantments() {
        return enchantments;
    }
}
