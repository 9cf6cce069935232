/*
 * Stand-in for a Minecraft server, written from this project's callers: it loads plug-ins by their
 * plugin.yml and plays a scene typed on its console. There is no world beyond the entities spawned.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    private final Server server;
    private final File pluginsFolder;
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();

    /** A server whose plug-ins keep their data under folder/plugins and whose console prints to out. */
    public StandInServer(File folder, PrintStream out) {
        server = new Server(out);
        pluginsFolder = new File(folder, "plugins");
        Bukkit.setServer(server);
    }

    /**
     * Loads a plug-in jar or class folder by its plugin.yml and enables it. An exception in onEnable
     * is reported and leaves the plug-in disabled: no listeners, no commands.
     */
    @SuppressWarnings("unchecked")
    public void load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IllegalArgumentException(source + " holds no plugin.yml");
        }
        Map<String, Object> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(server, name, pluginsFolder);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Could not enable, so it is disabled", e);
            server.getPluginManager().unregisterEvents(plugin);
            return;
        }
        enabled.add(plugin);
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        // Only the command names are mapped. Aliases and permissions declared in plugin.yml are
        // ignored, unlike Bukkit, which registers the aliases and checks the permission before
        // dispatch.
        for (String command : declared.keySet()) {
            commands.putIfAbsent(command, plugin);
        }
    }

    /** Disables every enabled plug-in. */
    public void stop() {
        // Disables the plug-ins in load order and leaves their listeners and scheduled tasks in
        // place. Bukkit instead disables plug-ins in reverse order and unregisters each one's
        // listeners and cancels its tasks.
        for (JavaPlugin plugin : enabled) {
            plugin.onDisable();
        }
        enabled.clear();
    }

    /** Runs one console line; a malformed one is reported and changes nothing. */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "" -> { }
                case "spawn" -> {
                    Location location = new Location(Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]));
                    EntityType type = EntityType.valueOf(a[1]);
                    // A spawned player fires no PlayerJoinEvent, unlike on a Bukkit server, where
                    // a joining player does.
                    server.getEntities().add(type == EntityType.PLAYER ? new Player(server, a[2], location)
                            : new LivingEntity(server, type, a[2], location));
                }
                case "op" -> player(a[1]).setOp(true);
                case "equip" -> {
                    ItemStack item = new ItemStack(Material.valueOf(a[3]));
                    for (String enchantment : Arrays.copyOfRange(a, 4, a.length)) {
                        String[] parts = enchantment.split(":");
                        item.getEnchantments().put(Enchantment.valueOf(parts[0]), Integer.parseInt(parts[1]));
                    }
                    player(a[1]).getInventory().set(a[2], item);
                }
                case "interact" -> server.getPluginManager().callEvent(new PlayerInteractEvent(player(a[1])));
                case "click" -> server.getPluginManager().callEvent(new InventoryClickEvent(player(a[1])));
                case "sneak" -> {
                    Player player = player(a[1]);
                    server.getPluginManager().callEvent(new PlayerToggleSneakEvent(player));
                    player.setSneaking(!player.isSneaking());
                }
                case "block" -> player(a[1]).setBlocking(!player(a[1]).isBlocking());
                case "ignite" -> entity(a[1]).setFireTicks(Integer.parseInt(a[2]));
                case "tick" -> {
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                        server.getScheduler().tick();
                    }
                }
                case "attack" -> attack(entity(a[1]), (LivingEntity) entity(a[2]), Double.parseDouble(a[3]));
                case "chat" -> command(player(a[1]), a[2], Arrays.copyOfRange(a, 3, a.length));
                case "show" -> show((LivingEntity) entity(a[1]));
                default -> throw new IllegalArgumentException("unknown console command " + a[0]);
            }
        } catch (RuntimeException e) {
            server.print("Cannot run '" + line + "': " + e);
        }
    }

    /** A melee hit: unless a listener cancels it, the damage and a knock away from the attacker. */
    private void attack(Entity attacker, LivingEntity target, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, target, DamageCause.ENTITY_ATTACK, damage);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        target.damage(event.getDamage());
        double dx = target.getLocation().getX() - attacker.getLocation().getX();
        double dz = target.getLocation().getZ() - attacker.getLocation().getZ();
        double length = Math.hypot(dx, dz);
        if (length > 0) {
            dx /= length;
            dz /= length;
        }
        target.setVelocity(new Vector(0.4 * dx, 0.4, 0.4 * dz));
    }

    private void command(Player player, String text, String[] args) {
        if (!text.startsWith("/")) {
            throw new IllegalArgumentException("only commands, /<command> [args], are understood");
        }
        String label = text.substring(1);
        JavaPlugin plugin = commands.get(label.toLowerCase());
        if (plugin == null) {
            player.sendMessage("Unknown command");
        } else {
            // The boolean from onCommand is dropped, unlike Bukkit, which sends the command's
            // usage text to the sender when it returns false.
            plugin.onCommand(player, new Command(label.toLowerCase()), label, args);
        }
    }

    private void show(LivingEntity entity) {
        Vector v = entity.getVelocity();
        server.print(entity.getName() + " health=" + number(entity.getHealth())
                + " walk=" + number(entity instanceof Player player ? player.getWalkSpeed() : 0.2)
                + " velocity=" + number(v.getX()) + "," + number(v.getY()) + "," + number(v.getZ())
                + " fire=" + entity.getFireTicks() + " effects=" + entity.getActivePotionEffects().stream()
                        .map(e -> e.getType() + ":" + e.getDuration() + ":" + e.getAmplifier())
                        .collect(Collectors.joining(",")));
    }

    private static String number(double value) {
        return String.valueOf(Math.round(value * 1000) / 1000.0);
    }

    private Entity entity(String name) {
        for (Entity entity : server.getEntities()) {
            if (entity.getName().equals(name)) {
                return entity;
            }
        }
        throw new IllegalArgumentException("no entity named " + name);
    }

    private Player player(String name) {
        if (entity(name) instanceof Player player) {
            return player;
        }
        throw new IllegalArgumentException(name + " is not a player");
    }

    /** java -jar server.jar <plug-in jar>...: loads them, then reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(new File("."), System.out);
        for (String jar : args) {
            standIn.load(new File(jar));
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            standIn.run(line);
        }
        standIn.stop();
    }
}
