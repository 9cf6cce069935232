/*
 * Reworks several vanilla enchantments for a Bukkit server: Protection slows the wearer, Feather
 * Falling boots speed up sneaking, Blast Protection cuts knockback, Fire Protection passes the
 * defender's fire to attackers, Efficiency axes cleave nearby mobs, Bane of Arthropods swords
 * poison, and Smite items parry while blocking. onEnable loads the tuning numbers from the config
 * into fields once, and every handler reads those fields. Interact and inventory-click events
 * recompute armor totals and store each player's speed penalty and knockback reduction in two
 * name-keyed maps, which the sneak handler and the /benchants view command read back. All damage
 * effects live in one handler that branches on whether the damager or the victim is a player.
 */
package me.october.developer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class Main extends JavaPlugin implements Listener {
	/**
	 * Fraction of the default walk speed 0.2 removed per total Protection level across all armor;
	 * loaded from Speed-Modifier.
	 */
	public double speedmodifier = 0.01;
	/**
	 * Each String field holds raw config text that onEnable splits on ';' into the Base and Scale
	 * fields the handlers read; cleave and knockback use base + scale * (level - 1), while parry
	 * uses base + scale * level.
	 */
	public String cleaveRadius = "1:1.5";
	public double cleaveRadiusBase = 1;
	public double cleaveRadiusScale = 1.5;
	/**
	 * Fraction of the triggering hit, multiplied by Efficiency level, dealt to each cleaved
	 * entity.
	 */
	public double cleaveDamageScale = 0.15;
	public String cleaveMaxTargets = "1:1";
	public double cleaveMaxTargetsBase = 1;
	public double cleaveMaxTargetsScale = 1;
	public String weight = "0.03;0.03";
	public double weightBase = 0.03;
	public double weightScale = 0.03;
	public String parryDuration = "1;0.5";
	public double parryDurationBase = 1;
	public double parryDurationScale = 0.5;
	public String parryWeakness = "1;1";
	public double parryWeaknessBase = 1;
	public double parryWeaknessScale = 1;
	public String parrySlowness = "1;0";
	public double parrySlownessBase = 0;
	public double parrySlownessScale = 0;
	/**
	 * Fraction of the defender's fire ticks given to an attacker per total Fire Protection level;
	 * onEnable does not read this from the config.
	 */
	public double fireSpreadPerLevel = 0.20;
	/**
	 * Sound name, volume and pitch joined by '-', split apart in the parry branch.
	 */
	public String parrySound = "ZOMBIE_METAL-1.5-1";
	public boolean playParrySound = true;
	/**
	 * Poison seconds per Bane of Arthropods level.
	 */
	public double poisonDuration = 2;
	
	/**
	 * Keyed by player name: the fraction of walk speed lost to Protection, and the fraction of
	 * knockback removed by Blast Protection. The interact and click handlers write them and
	 * onSneak and /benchants read them; a player has no entry until one of those events fires.
	 */
	public Map<String, Double> MovementSpeed = new HashMap<String, Double>();
	public Map<String, Double> KnockbackResistance = new HashMap<String, Double>();

    public void onEnable(){
        getLogger().info(" enabled");
        getServer().getPluginManager().registerEvents(this, this);
        // Runs before the reads below so that a first start writes the bundled config to disk.
        saveDefaultConfig();
        speedmodifier = getConfig().getDouble("Speed-Modifier");
        cleaveRadius = getConfig().getString("Cleave-Radius");
        
        // Each pair needs a ';' with a number on both sides, or parseDouble or the [1] index
        // throws and the rest of onEnable is skipped, leaving later fields at their defaults.
        String[] cleaveRadiusParts = cleaveRadius.split(";");
        cleaveRadiusBase = Double.parseDouble(cleaveRadiusParts[0]);
        cleaveRadiusScale = Double.parseDouble(cleaveRadiusParts[1]);
        
        cleaveDamageScale = getConfig().getDouble("Cleave-Damage-Scale");
        cleaveMaxTargets = getConfig().getString("Cleave-Max-Targets");
        
        String[] cleaveMaxTargetsParts = cleaveMaxTargets.split(";");
        cleaveMaxTargetsBase = Double.parseDouble(cleaveMaxTargetsParts[0]);
        cleaveMaxTargetsScale = Double.parseDouble(cleaveMaxTargetsParts[1]);
        
        weight = getConfig().getString("Knockback-Resistance");
        
        String[] weightParts = weight.split(";");
        weightBase = Double.parseDouble(weightParts[0]);
        weightScale = Double.parseDouble(weightParts[1]);
        
        parryDuration = getConfig().getString("Parry-Duration");
        
        String[] parryDurationParts = parryDuration.split(";");
        parryDurationBase = Double.parseDouble(parryDurationParts[0]);
        parryDurationScale = Double.parseDouble(parryDurationParts[1]);
        
        parryWeakness = getConfig().getString("Parry-Weakness-Amplifier");
        
        String[] parryWeaknessParts = parryWeakness.split(";");
        parryWeaknessBase = Double.parseDouble(parryWeaknessParts[0]);
        parryWeaknessScale = Double.parseDouble(parryWeaknessParts[1]);
        
        parrySlowness = getConfig().getString("Parry-Slowness-Amplifier");
        
        String[] parrySlownessParts = parrySlowness.split(";");
        parrySlownessBase = Double.parseDouble(parrySlownessParts[0]);
        parrySlownessScale = Double.parseDouble(parrySlownessParts[1]);
        
        parrySound = getConfig().getString("Parry-Sound");
        playParrySound = getConfig().getBoolean("Play-Parry-Sound");
        
        poisonDuration = getConfig().getDouble("Poison-Duration");
    }
    
    @EventHandler
    public void onSneak(PlayerToggleSneakEvent e) {
        /** 
         * Feather falling boots speed up sneaking, scaled by enchantment level
         * Armor slowness still applies
         */
    	
    	Player p = e.getPlayer();
    	// getBoots gives null for an empty slot, hence the check.
    	ItemStack boots = p.getInventory().getBoots();
    	
    	if (boots != null) {
    		Map<Enchantment, Integer> bootenchants = boots.getEnchantments();
			if (bootenchants.containsKey(Enchantment.PROTECTION_FALL)) {
    			int featherlevel = bootenchants.get(Enchantment.PROTECTION_FALL);
    			
    			double slowness = 0;
    			// With no stored entry, as before any interact or click, the armor penalty counts
    			// as 0.
    			if (MovementSpeed.containsKey(p.getName())) {
    				slowness = MovementSpeed.get(p.getName());
    			}
    			
    			if (p.isSneaking() == false) {
    				// The event fires before the sneak state flips, so false here means the player
    				// is starting to sneak. The multiplier is 1 + level/2, so level 2 doubles the speed
    				// and level 4 triples it, e.g. 3 * 0.18 = 0.54 with slowness 0.1.
    				float sneakspeed = (float) ((1+2*(featherlevel/4.0)) * (0.2-0.2*slowness));
        			p.setWalkSpeed(sneakspeed);
    			} else {
    				// Stopping a sneak restores the same armor-adjusted walk speed that the
    				// interact and click handlers set.
    				p.setWalkSpeed((float) (0.2-0.2*slowness));
    			}
    		}
    		
    	}
    	
    	
    }
    
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		/**
		 * Scales with enchantment level
		 * Players with prot will move slower
		 */
		
		Player p = e.getPlayer();
		PlayerInventory i = p.getInventory();
		// Protection levels are summed over all four slots; four Protection IV pieces give 16, and
		// with speedmodifier 0.01 the speed becomes 0.2 - 0.2 * 0.16 = 0.168.
		int prot = protLevel(i.getHelmet()) + protLevel(i.getChestplate()) + protLevel(i.getLeggings()) + protLevel(i.getBoots());
		int blastprot = blastProtLevel(i.getHelmet()) + blastProtLevel(i.getChestplate()) + blastProtLevel(i.getLeggings()) + blastProtLevel(i.getBoots());
		float speed = (float) (0.2 - 0.2*speedmodifier*prot);
		p.setWalkSpeed(speed);
		
		if (prot > 0) {
			// The stored fraction matches the speed just set, so onSneak can rebuild the same base
			// speed from it.
			this.MovementSpeed.put(p.getName(), prot*speedmodifier);
		} else {
			this.MovementSpeed.put(p.getName(), 0.0D);
		}
		
		if (blastprot > 0) {
			// With weightBase 0.03 and weightScale 0.03, a Blast Protection total of 4 stores 0.03
			// + 0.03 * 3 = 0.12.
			this.KnockbackResistance.put(p.getName(), (weightBase + weightScale * (blastprot - 1)));
		} else {
			this.KnockbackResistance.put(p.getName(), 0.0D);
		}
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		
		// Repeats the onPlayerInteract recomputation, so inventory clicks also refresh walk speed
		// and both stored values.
		Player p = (Player) e.getWhoClicked();
		PlayerInventory i = p.getInventory();
		int prot = protLevel(i.getHelmet()) + protLevel(i.getChestplate()) + protLevel(i.getLeggings()) + protLevel(i.getBoots());
		int blastprot = blastProtLevel(i.getHelmet()) + blastProtLevel(i.getChestplate()) + blastProtLevel(i.getLeggings()) + blastProtLevel(i.getBoots());
		float speed = (float) (0.2 - 0.2*speedmodifier*prot);
		p.setWalkSpeed(speed);
		
		if (prot > 0) {
			this.MovementSpeed.put(p.getName(), prot*speedmodifier);
		} else {
			this.MovementSpeed.put(p.getName(), 0.0D);
		}
		
		if (blastprot > 0) {
			this.KnockbackResistance.put(p.getName(), (weightBase + weightScale * (blastprot - 1)));
		} else {
			this.KnockbackResistance.put(p.getName(), 0.0D);
		}
	}
	
	/**
	 * HIGH priority with ignoreCancelled means events cancelled by lower-priority handlers trigger
	 * none of the effects below.
	 */
	@EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
	public void onEntityDamage(EntityDamageByEntityEvent e) {
		if (e.getCause() != EntityDamageEvent.DamageCause.CUSTOM) { // Skip the test events fired by attackable()
			if (e.getDamager().getType() == EntityType.PLAYER) {
				Player p = (Player) e.getDamager();
				
				ItemStack i = p.getItemInHand();
				
				// Any material whose name ends in _AXE qualifies.
				if (i.getType().toString().endsWith("_AXE")) {
					Map<Enchantment, Integer> enchants = i.getEnchantments();
					if (enchants.containsKey(Enchantment.DIG_SPEED)) {
						int level = enchants.get(Enchantment.DIG_SPEED);
						
						// The splash on each target is dmg * cleaveDamageScale * level; an
						// 8-damage hit at Efficiency III with scale 0.15 deals 3.6.
						double dmg = e.getDamage();
						// With base 1 and scale 1.5, Efficiency III searches 1 + 1.5 * 2 = 4
						// blocks each way; with targets base 1 and scale 1 it allows 1 + 1 * 2 = 3
						// targets.
						double radius = cleaveRadiusBase+cleaveRadiusScale*(level-1);
						double max = cleaveMaxTargetsBase+cleaveMaxTargetsScale*(level-1);
						
						int count = 0;
						
						List<Entity> near = e.getEntity().getNearbyEntities(radius, radius, radius);
						for (Entity ent : near) {
							if ((ent instanceof LivingEntity) && (ent != p)) {
								// A slot is used before attackable is checked, so an entity that
								// refuses the hit still counts toward max; targets are taken in
								// getNearbyEntities order.
								if (count < max) {
									count += 1;
									// attackable fires a CUSTOM-cause test event, which the check
									// at the top of this handler skips, so other listeners can
									// veto the splash without this handler running again.
									if (attackable(p, (LivingEntity) ent)) {
										((Damageable) ent).damage(dmg*cleaveDamageScale*level);
									}
								}
							}
						}
					}
				}
				
				if (i.getType().toString().endsWith("SWORD")) {
					// Poison the target
					Map<Enchantment, Integer> poisonenchants = i.getEnchantments();
					if (poisonenchants.containsKey(Enchantment.DAMAGE_ARTHROPODS)) {
						int poisonLevel = poisonenchants.get(Enchantment.DAMAGE_ARTHROPODS);
						if (e.getEntity() instanceof LivingEntity) {
							LivingEntity d = (LivingEntity) e.getEntity();
							// Durations are in ticks at 20 per second: level 2 with poisonDuration
							// 2 gives 80 ticks, and amplifier 0 is the weakest poison.
							int duration = (int) (20*poisonLevel*poisonDuration);
							d.addPotionEffect(new PotionEffect(PotionEffectType.POISON, duration, 0));
							p.playSound(p.getLocation(), Sound.CREEPER_HISS, 1, 1.5f);
						}
					}
				}
			}
			
			// Independent of the damager branch above, so a player hitting a player can trigger
			// both.
			if (e.getEntity().getType() == EntityType.PLAYER) {
				// Slow + Weakness on whoever attacks a blocking player
				// Adds slowness & weakness to attacker
				Player p = (Player) e.getEntity();
				// Parry needs the victim to be blocking with a Smite-enchanted item in hand; the
				// item's type is not checked.
				if (p.isBlocking()) {
					if (e.getDamager() instanceof LivingEntity) {
						ItemStack sword = p.getItemInHand();
						Map<Enchantment, Integer> swordenchants = sword.getEnchantments();
						if (swordenchants.containsKey(Enchantment.DAMAGE_UNDEAD)) {
							int parryLevel = swordenchants.get(Enchantment.DAMAGE_UNDEAD);
							LivingEntity attacker = (LivingEntity) e.getDamager();
							// Parry scales with the full level: with base 1 and scale 0.5, Smite
							// II lasts 20 * (1 + 1) = 40 ticks, and weakness base 1 and scale 1
							// gives amplifier 1 + 1 * 2 = 3.
							int dur = (int) (20.0*(parryDurationBase+parryDurationScale*(parryLevel)));
							int slow = (int) (parrySlownessBase+parrySlownessScale*(parryLevel));
							int weak = (int) (parryWeaknessBase+parryWeaknessScale*(parryLevel));
							attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, dur, slow));
							attacker.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, dur, weak));
							
							
							if (playParrySound) {
								// Needs three '-'-separated parts and a name Sound.valueOf knows,
								// or this throws; Player.playSound plays it only to the blocking
								// player.
								String[] sound = parrySound.split("-");
								float vol = Float.parseFloat(sound[1]);
								float pitch = Float.parseFloat(sound[2]);
		        				Location l = p.getLocation();
		        				p.playSound(l, Sound.valueOf(sound[0]), vol, pitch);
		        			}
						}
					}
				}
				
				/**
				 * Scales with enchantment level
				 * Players will receive decreased knockback
				 */
				
				PlayerInventory i = p.getInventory();
				// Computed from the armor here rather than read from KnockbackResistance, so it
				// works even before the map has an entry.
				int blastprot = blastProtLevel(i.getHelmet()) + blastProtLevel(i.getChestplate()) + blastProtLevel(i.getLeggings()) + blastProtLevel(i.getBoots());
				if (blastprot > 0) {
					final Entity defender = e.getEntity();
					double resistance = (weightBase + weightScale * (blastprot-1));
					final double knockbackmultiplier = 1 - resistance;
					
					// Runs one tick later so that it scales the velocity the defender has after
					// the hit is processed; a resistance of 0.12 multiplies it by 0.88.
					getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	                	public void run() {
	                		Vector vel = defender.getVelocity().multiply(knockbackmultiplier);
	                		defender.setVelocity(vel);
	                	}
					}, 1L);
				}
				
				/**
				 * Scales with enchantment level
				 * Attackers catch fire from a burning player
				 */
				
				int fireprot = fireProtLevel(i.getHelmet()) + fireProtLevel(i.getChestplate()) + fireProtLevel(i.getLeggings()) + fireProtLevel(i.getBoots());
				if (fireprot > 0) {
					// The attacker keeps its own fire if that burns longer, so an unburning defender
					// puts out nothing. Defender burning 100 ticks with total level 4 gives 80.
					int fireticks = (int) (e.getEntity().getFireTicks()*fireSpreadPerLevel*fireprot);
					e.getDamager().setFireTicks(Math.max(e.getDamager().getFireTicks(), fireticks));
				}
			}
		}
	}
	
	/**
	 * Each level helper returns 0 for an empty slot or an item without its enchantment, so the
	 * four slot results can be summed directly.
	 */
	int protLevel(ItemStack item) {
		int level = 0;
		if (item != null) {
			Map<Enchantment, Integer> enchants = item.getEnchantments();
			if (enchants.containsKey(Enchantment.PROTECTION_ENVIRONMENTAL)) {
				level = enchants.get(Enchantment.PROTECTION_ENVIRONMENTAL);
			}
		}
		return level;
	}
	
	/**
	 * Same lookup as protLevel, for Blast Protection.
	 */
	int blastProtLevel(ItemStack item) {
		int level = 0;
		if (item != null) {
			Map<Enchantment, Integer> enchants = item.getEnchantments();
			if (enchants.containsKey(Enchantment.PROTECTION_EXPLOSIONS)) {
				level = enchants.get(Enchantment.PROTECTION_EXPLOSIONS);
			}
		}
		return level;
	}
	
	/**
	 * Same lookup as protLevel, for Fire Protection.
	 */
	int fireProtLevel(ItemStack item) {
		int level = 0;
		if (item != null) {
			Map<Enchantment, Integer> enchants = item.getEnchantments();
			if (enchants.containsKey(Enchantment.PROTECTION_FIRE)) {
				level = enchants.get(Enchantment.PROTECTION_FIRE);
			}
		}
		return level;
	}
	
	/**
	 * Asks every registered listener whether attacker may hurt defender by firing a synthetic
	 * 1-damage event and returning true unless one cancels it; the event itself deals no damage.
	 */
	public static boolean attackable(LivingEntity attacker, LivingEntity defender) {
		EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(attacker, defender, EntityDamageEvent.DamageCause.CUSTOM, 1);
		Bukkit.getPluginManager().callEvent(e);
		
		if (!e.isCancelled()) {
			return true;
		}
		
		return false;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){ 
		
		// Only players get a reply, and the method returns true in every case, so Bukkit never
		// prints the command's usage text.
		if (cmd.getName().equalsIgnoreCase("benchants") && sender instanceof Player){
			Player p = (Player) sender;
			if (args.length > 0) {
				
				if (args[0].equals("view")) {
					if (p.hasPermission("balancedenchantments.view")) {
						double speedStat = 0;
						double knockresStat = 0;
						
						
						if (this.MovementSpeed.containsKey(p.getName())) {
							speedStat = this.MovementSpeed.get(p.getName());
						}
						
						if (this.KnockbackResistance.containsKey(p.getName())) {
							knockresStat = this.KnockbackResistance.get(p.getName());
						}
						
						// Stored fractions are shown as percentages, so 0.25 prints -25.0%; a
						// player with no entries sees 0.0.
						p.sendMessage("§aSpeed Modifier: §2-" + (speedStat)*100 + "%");
						p.sendMessage("§3Knockback Modifier: §9-" + (knockresStat)*100 + "%");
					} else {
						p.sendMessage("§cNo permission!");
					}
					
				} else {
					p.sendMessage("§3/benchants [args]");
				}
			} else {
				p.sendMessage("§3/benchants [args]");
			}
			
		}
		return true;
	}
    /**
     * Only logs; both maps exist only in memory and are not saved.
     */
    public void onDisable() {
        getLogger().info(" disabled");
    }
}
