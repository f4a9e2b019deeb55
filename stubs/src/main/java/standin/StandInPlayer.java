/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** An online player; what it is sent is kept and printed by the host. */
public final class StandInPlayer extends StandInLiving implements Player {
    private final StandInServer server;
    private final String name;
    private final StandInInventory.Player inventory = new StandInInventory.Player(this);
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private InventoryView openView;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;
    private boolean sneaking;
    private boolean sprinting;
    private boolean flying;
    private boolean allowFlight;
    private float walkSpeed = 0.2F;

    /** A player with the UUID an offline-mode server gives the name, so the same name is the same player after a restart. */
    StandInPlayer(StandInServer server, String name, Location location) {
        super(EntityType.PLAYER, server.getWorld(), location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
        closeInventory();
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getActionBars() {
        return actionBars;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    protected double eyeHeight() {
        return 1.62;
    }

    /** A player who dies stays in the world; the death event fires. */
    @Override
    protected void die() {
        dead = true;
        server.getPluginManager().callEvent(new PlayerDeathEvent(this, new ArrayList<>()));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print(name, message);
    }

    /** Keeps the text; the host prints it when it differs from the last one. */
    @Override
    public void sendActionBar(Component message) {
        String text = StandInItemMeta.text(message);
        if (actionBars.isEmpty() || !actionBars.get(actionBars.size() - 1).equals(text)) {
            server.print(name + " action bar", text);
        }
        actionBars.add(text);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public void sendEquipmentChange(LivingEntity entity, Map<EquipmentSlot, ItemStack> items) {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        openView.getTopInventory().getViewers().remove(this);
        openView = new StandInInventoryView(top, this);
        top.getViewers().add(this);
        return openView;
    }

    /** Back to the player's own window, whose top is the 2x2 crafting grid. */
    @Override
    public void closeInventory() {
        if (openView != null) {
            openView.getTopInventory().getViewers().remove(this);
        }
        openView = new StandInInventoryView(new StandInInventory(InventoryType.CRAFTING, this), this);
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    /** Flying needs flight allowed, as on a server. */
    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) {
            flying = false;
        }
        allowFlight = flight;
    }

    @Override
    public void setWalkSpeed(float value) {
        walkSpeed = value;
    }
}
