/*
 * Gives a player a crystal body, meaning Resistance plus a fixed armor bonus, reapplied on grant,
 * join and each applyPassives call. At level 2 and above, swinging while sneaking fires a volley
 * of crystal shards on an 8-second per-player cooldown. Each shard is its own per-tick task that
 * moves in a straight line and stops on its first hit, a solid block, or after 22 ticks. Removal
 * and cleanup clear the cooldown, the effect and the armor modifier.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class CrystalManipulationPower implements PermanentPower{

    /**
     * This fixed UUID marks the armor modifier as this power's, so removeCrystalArmor can find it
     * among other modifiers.
     */
    private static final UUID CRYSTAL_ARMOR_UUID = UUID.fromString("8d8ef0d3-2c1e-4c73-8c64-4e2b5225a861");
    private static final long SHARD_CD_MS = 8000;

    private final SerumPlugin plugin;
    /**
     * Last volley time in milliseconds per player, kept only in memory. It is read by both
     * handleAnimation and getHudText.
     */
    private final Map<UUID, Long> shardCooldowns = new HashMap<>();

    public CrystalManipulationPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "crystal_manipulation";
    }

    @Override
    public String getDisplayName() {
        return "Crystal Manipulation";
    }

    @Override
    public void onGrant(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void onJoin(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void applyPassives(Player player, int level) {
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 120, 0, false, false, true), true);

        applyCrystalArmor(player);
    }

    @Override
    public void onRemove(Player player, int level){
        shardCooldowns.remove(player.getUniqueId());

        player.removePotionEffect(PotionEffectType.RESISTANCE);
        removeCrystalArmor(player);
    }

    @Override
    public void cleanup(Player player) {
        // onRemove ignores the level, so passing 0 here has no effect on what gets cleared.
        onRemove(player, 0);
    }

    @Override 
    public void handleSwap(PlayerSwapHandItemsEvent event, int level) {

    }

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        // Shards unlock at level 2. Lower levels keep only the passive body.
        if(level < 2){
            return;
        }

        Player player = event.getPlayer();

        if(!player.isSneaking()){
            return;
        }

        long now = System.currentTimeMillis();
        // A player who has never fired reads 0 here, so the first use always passes the cooldown.
        long last = shardCooldowns.getOrDefault(player.getUniqueId(), 0L);

        // Example: a volley at 10000 ms and another swing at 15000 ms gives 5000, which is below
        // 8000, so the swing is ignored.
        if(now - last < SHARD_CD_MS){
            return;
        }

        // The time is recorded before the volley starts, so swings during the volley cannot queue
        // another one.
        shardCooldowns.put(player.getUniqueId(), now);
        shootCrystalShards(player);
    }

    private void shootCrystalShards(Player player){
        World world = player.getWorld();

        world.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 1.5f);
        world.playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 0.6f, 1.6f);

        // Fires five shards 6 ticks apart, the first immediately and the last at tick 24. It stops
        // early if the player logs off.
        new BukkitRunnable() {
            int shard = 0;

            @Override
            public void run() {
                shard++;

                if(!player.isOnline()){
                    cancel();
                    return;
                }

                launchSingleShard(player);

                if(shard>=5){
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 6L);
    }

    private void launchSingleShard(Player player){
        final World world = player.getWorld();

        // The start point is 0.6 blocks in front of the eyes, so the shard's first position does
        // not sit inside the shooter. The direction is captured once, so the shard does not follow
        // later aiming.
        Location start = player.getEyeLocation().clone().add(player.getEyeLocation().getDirection().normalize().multiply(0.6));
        Vector dir = player.getEyeLocation().getDirection().normalize();

        new BukkitRunnable(){
            int ticks = 0;
            final Set<UUID> hit = new HashSet<>();

            @Override
            public void run(){
                if(!player.isOnline()){
                    cancel();
                    return;
                }

                ticks ++;

                // The shard advances 0.75 blocks per tick, so by the 22-tick limit it has covered
                // 16.5 blocks past the start.
                Location point = start.clone().add(dir.clone().multiply(ticks * 0.75));

                world.spawnParticle(
                    Particle.DUST,
                    point,
                    8,
                    0.08, 0.08, 0.08,
                    0.0,
                    new Particle.DustOptions(Color.fromRGB(160, 235, 255), 1.7f)
                );

                world.spawnParticle(Particle.CRIT, point, 3, 0.05, 0.05, 0.05, 0.0);

                // Searches a box reaching 0.75 blocks each way from the current point.
                for(Entity entity : world.getNearbyEntities(point, 0.75, 0.75, 0.75)){
                    if(entity.equals(player)){
                        continue;
                    }

                    if(!(entity instanceof Damageable damageable)){
                        continue;
                    }

                    // hit.add returns false for an entity already struck, which skips it.
                    if(!hit.add(entity.getUniqueId())){
                        continue;
                    }

                    damageable.damage(4.0, player);
                    world.playSound(point, Sound.BLOCK_GLASS_BREAK, 0.8f, 1.5f);
                    world.spawnParticle(
                        Particle.DUST,
                        point,
                        20,
                        0.25, 0.25, 0.25,
                        0.0,
                        new Particle.DustOptions(Color.fromRGB(170, 245, 255), 1.5f)
                    );
                    // Stopping here means each shard damages at most one entity, 4 damage credited
                    // to the shooter.
                    cancel();
                    return;
                }

                // The entity check runs first, so a shard that reaches a target and a wall on the
                // same tick still deals its damage.
                if(point.getBlock().getType().isSolid()){
                    world.playSound(point, Sound.BLOCK_GLASS_BREAK, 0.7f, 1.4f);
                    cancel();
                    return;
                }

                if(ticks >= 22){
                    cancel();
                }

            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void applyCrystalArmor(Player player){
        AttributeInstance armor = player.getAttribute(Attribute.ARMOR);

        if(armor == null){
            return;
        }

        // Any earlier modifier is cleared first, so repeated applyPassives calls never add a
        // second modifier with the same UUID.
        removeCrystalArmor(player);

        armor.addModifier(new AttributeModifier(CRYSTAL_ARMOR_UUID, "crystal_body_armor", 4.0, AttributeModifier.Operation.ADD_NUMBER));
    }

    private void removeCrystalArmor(Player player){
        AttributeInstance armor = player.getAttribute(Attribute.ARMOR);

        if(armor == null){
            return;
        }

        // Iterates over a copy so removing a modifier does not change the collection being looped
        // over.
        for(AttributeModifier modifier : new HashSet<>(armor.getModifiers())){
            if(CRYSTAL_ARMOR_UUID.equals(modifier.getUniqueId())){
                armor.removeModifier(modifier);
            }
        }
    }

    @Override
    public String getHudText(Player player, int level){
        if(level < 2){
            return "Crystal Lv.1 | Crystal Body";
        }

        // Example: a volley 3000 ms ago leaves 5000 ms, shown as "5.0s". A player who has never
        // fired gives a negative value that clamps to 0, shown as Ready.
        long remain = Math.max(
            0L,
            SHARD_CD_MS - (System.currentTimeMillis() - shardCooldowns.getOrDefault(player.getUniqueId(), 0L))
        );

        return remain > 0
                ? "Crystal Lv.2 | Crystal Body | Shards " + String.format("%.1fs", remain / 1000.0)
                : "Crystal Lv.2 | Crystal Body | Shards Ready";
    }

}
