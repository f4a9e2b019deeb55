/*
 * Drives the /projects admin command from the console and from a player, and checks replies,
 * inventories, powers and tab completions. It covers give with every item type and alias, check,
 * stored and selectstored, setpower, setlevel and the clear commands, plus permission and
 * completion. Stored powers are added directly through PlayerPowerManager, since the command only
 * lists and selects them. giveAndCount, count and plain are shared helpers: count totals matching
 * stack amounts, and plain strips § formatting so replies can be compared as text.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.data.PlayerPowerManager;
import org.example.item.EnergyRingItem;
import org.example.item.PowerCleanserItem;
import org.example.item.PowerEnhancerItem;
import org.example.item.SGeneItem;
import org.example.item.SerumItem;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 4-6 and 8: /projects give, check/stored/selectstored, setpower/setlevel/clear, permission and tab completion.
 */
class ProjectsCommandTest extends ServerTestBase {

    @Test
    void giveHandsEveryTypeAndAliasToThePlayer() {
        StandInPlayer steve = join("Steve");
        SerumItem serum = part("serumItem");
        PowerCleanserItem cleanser = part("powerCleanserItem");
        PowerEnhancerItem enhancer = part("powerEnhancerItem");
        EnergyRingItem ring = part("energyRingItem");
        SGeneItem genes = part("sGeneItem");
        Map<String, Predicate<ItemStack>> types = new LinkedHashMap<>();
        types.put("serum", serum::isSerum);
        types.put("cleanser", cleanser::isCleanser);
        types.put("enhancer", enhancer::isEnhancer);
        types.put("energyring ring", ring::isEnergyRing);
        types.put("sgene s_gene", genes::isSGene);
        types.put("reversegene reverse_gene reversesgene reverse_s_gene", genes::isReverseGene);
        types.put("enhancedgene enhanced_gene enhancedsgene enhanced_s_gene", genes::isEnhancedGene);
        Map<String, String> secondaryGenes = new LinkedHashMap<>();
        secondaryGenes.put("strengthgene strength_s_gene strengthsgene", "super_strength");
        secondaryGenes.put("speedgene speed_s_gene speedsgene", "speed");
        secondaryGenes.put("shriekergene shrieker_s_gene shriekersgene", "shrieker");
        secondaryGenes.put("teleportationgene teleportation_s_gene teleportgene teleport_gene", "teleportation");
        secondaryGenes.put("regenerationgene regeneration_s_gene regengene regen_gene", "regeneration");
        secondaryGenes.put("poisongene poison_s_gene poison_gene", "poison");
        secondaryGenes.put("pyrokinesisgene pyrokinesis_s_gene pyrogene pyro_gene", "pyrokinesis");
        secondaryGenes.put("hydrokinesisgene hydrokinesis_s_gene hydrogene hydro_gene", "hydrokinesis");
        secondaryGenes.put("lightgene light_s_gene", "light");
        secondaryGenes.put("crystalgene crystal_s_gene crystal_gene", "crystal_manipulation");
        // Every secondary gene type is recognised by the power id stored on the gene item. For
        // example, "pyrogene" must produce an item whose id is "pyrokinesis".
        secondaryGenes.forEach((aliases, power) -> types.put(aliases, item -> power.equals(genes.getSpecificGenePowerId(item))));

        for (Map.Entry<String, Predicate<ItemStack>> type : types.entrySet()) {
            String[] aliases = type.getKey().split(" ");
            // Only the first alias is tried without an amount, and it must give exactly one item.
            assertEquals(1, giveAndCount(steve, aliases[0], "", type.getValue()), aliases[0] + " defaults to one");
            for (String alias : aliases) {
                // Each alias is upper-cased and given with amount 3, which shows that type names
                // are matched without regard to case.
                assertEquals(3, giveAndCount(steve, alias.toUpperCase(), " 3", type.getValue()), alias);
            }
        }
        // The completions for the type argument must be the first alias of each entry, in the same
        // order as the map.
        assertEquals(types.keySet().stream().map(aliases -> aliases.split(" ")[0]).toList(),
                server.tabComplete(server.getConsoleSender(), "projects give Steve "), "GIVE_TYPES are the types");
    }

    @Test
    void giveRefusesBadAmountUnknownPlayerAndUnknownType() {
        StandInPlayer steve = join("Steve");
        // Zero, negative and non-numeric amounts are all refused with the same message.
        assertTrue(console("projects give Steve serum 0").contains("Invalid amount."));
        assertTrue(console("projects give Steve serum -2").contains("Invalid amount."));
        assertTrue(console("projects give Steve serum two").contains("Invalid amount."));
        assertTrue(console("projects give Alex serum").contains("Player not found."));
        assertTrue(console("projects give Steve potion").contains("Usage: /projects give"));
        assertTrue(console("projects give Steve").contains("Types: "));
        // The item -> true predicate counts every stack, so the inventory must be empty after all
        // the refusals.
        assertEquals(0, count(steve, item -> true), "nothing given");
    }

    @Test
    void checkStoredAndSelectStoredShowAndPickPowers() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary steal 1");
        console("projects setpower Steve secondary speed 1");
        PlayerPowerManager players = part("playerPowerManager");
        players.addStoredPower(steve.getUniqueId(), "flight", 2);
        players.addStoredPower(steve.getUniqueId(), "invisibility", 1);

        assertTrue(plain(console("projects check Steve"))
                .contains("Player: Steve | Primary: Steal Lv.1 | Secondary: Super Speed Lv.1 | Active: Steal"));
        // plain removes the colour codes and the replace removes the console prefix, so the
        // listing can be compared exactly. Numbering starts at #1, and the first stored power is
        // marked selected.
        assertEquals("[ProjectS] Stored powers for Steve:\n- #1 Flight Lv.2 [selected]\n- #2 Invisibility Lv.1\n",
                plain(console("projects stored Steve")).replace("[console] ", ""));

        assertTrue(plain(console("projects selectstored Steve 1")).contains("Selected stored power #1 Flight for Steve."));
        // Selecting stored flight makes it the active power, which allows flight.
        assertTrue(steve.getAllowFlight(), "the selected stored power is active");
        assertTrue(plain(console("projects check Steve")).contains("Active: Flight"));

        console("projects selectstored Steve 2");
        assertTrue(plain(console("projects check Steve")).contains("Active: Invisibility"));
        assertTrue(plain(console("projects stored Steve")).contains("#2 Invisibility Lv.1 [selected]"));
    }

    @Test
    void checkStoredAndSelectStoredRefusals() {
        StandInPlayer steve = join("Steve");
        assertTrue(console("projects check Steve").contains("Steve has no powers."));
        assertTrue(console("projects stored Steve").contains("Steve has no stored powers."));
        assertTrue(console("projects selectstored Steve 1").contains("That player has no stored powers."));
        console("projects setpower Steve secondary poison 1");
        assertTrue(plain(console("projects check Steve")).contains("Primary: None Lv.0 | Secondary: Poison Lv.1"));

        PlayerPowerManager players = part("playerPowerManager");
        players.addStoredPower(steve.getUniqueId(), "flight", 1);
        // With a single stored power, only index 1 is valid; 0 and 2 are both out of range.
        assertTrue(console("projects selectstored Steve 0").contains("Invalid stored power index."));
        assertTrue(console("projects selectstored Steve 2").contains("Invalid stored power index."));
        assertTrue(console("projects selectstored Steve first").contains("Index must be a number."));
        assertTrue(console("projects selectstored Steve").contains("Usage: /projects selectstored"));
        // Commands that already contain a space carry Alex inside them, and the single-word ones
        // get " Alex" added, so each one names a player who is not online.
        for (String command : List.of("check", "stored", "selectstored Alex 1", "setpower Alex primary flight 1",
                "setlevel Alex 1", "clearpower", "clearsecondary")) {
            assertTrue(console("projects " + command + (command.contains(" ") ? "" : " Alex")).contains("Player not found."), command);
        }
    }

    @Test
    void setPowerSetLevelAndClearChangeThePlayer() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary strength 1");
        // Strength level 1 gives amplifier 0, and setlevel 2 raises it to amplifier 1.
        assertEquals(0, steve.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        assertTrue(plain(console("projects setlevel Steve 2")).contains("Set Steve's primary power level to 2."));
        assertEquals(1, steve.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        assertTrue(plain(console("projects check Steve")).contains("Primary: Super Strength Lv.2"));

        console("projects setpower Steve primary flight 1");
        assertTrue(steve.getAllowFlight());
        // The short name "regen" is accepted and the reply shows the full power name.
        assertTrue(plain(console("projects setpower Steve secondary regen 1"))
                .contains("Set Steve secondary power to Regeneration Level 1."));
        assertTrue(plain(console("projects check Steve")).contains("Primary: Flight Lv.1 | Secondary: Regeneration Lv.1"));

        assertTrue(console("projects clearsecondary Steve").contains("Cleared secondary power for"));
        assertTrue(plain(console("projects check Steve")).contains("Secondary: None Lv.0"));
        assertTrue(console("projects clearpower Steve").contains("Cleared primary power for"));
        // Clearing the primary also takes away the flight it granted.
        assertFalse(steve.getAllowFlight(), "the cleared power is removed");
        assertTrue(console("projects check Steve").contains("Steve has no powers."));
    }

    @Test
    void setPowerAndSetLevelRules() {
        join("Steve");
        // plain is used because the unknown name may sit inside coloured text.
        assertTrue(plain(console("projects setpower Steve primary wings 1")).contains("Unknown power: wings"));
        assertTrue(console("projects setpower Steve tertiary flight 1").contains("Slot must be primary or secondary."));
        assertTrue(console("projects setpower Steve primary flight 3").contains("Level must be 1 or 2."));
        assertTrue(console("projects setpower Steve primary flight high").contains("Level must be 1 or 2."));
        assertTrue(console("projects setpower Steve primary flight").contains("Usage: /projects setpower"));
        assertTrue(console("projects setlevel Steve 2").contains("Steve has no primary power."));
        assertTrue(console("projects clearpower Steve").contains("Steve has no primary power."));
        assertTrue(console("projects clearsecondary Steve").contains("Steve has no secondary power."));
        // None of the refused commands above changed Steve.
        assertTrue(console("projects check Steve").contains("Steve has no powers."), "nothing was set");

        assertTrue(plain(console("projects setpower Steve secondary flight 1")).contains("cannot be secondary yet: flight"));
        console("projects setpower Steve primary speed 1");
        // A secondary identical to the current primary is refused.
        assertTrue(plain(console("projects setpower Steve secondary speed 1")).contains("already has Super Speed as their primary"));
        assertTrue(console("projects setlevel Steve 0").contains("Level must be 1 or 2."));
        assertTrue(console("projects setlevel Steve two").contains("Level must be 1 or 2."));

        console("projects setpower Steve secondary pyro 1");
        // Setting pyrokinesis as primary removes the pyro secondary, so the alias and the full id
        // are treated as the same power.
        assertTrue(console("projects setpower Steve primary pyrokinesis 2").contains("Removed matching secondary power"));
        assertTrue(plain(console("projects check Steve")).contains("Primary: Pyrokinesis Lv.2 | Secondary: None"));

        console("projects setpower Steve primary steal 1");
        PlayerPowerManager players = part("playerPowerManager");
        players.addStoredPower(server.getPlayerExact("Steve").getUniqueId(), "flight", 1);
        console("projects selectstored Steve 1");
        console("projects setpower Steve primary crystal 1");
        // Steal with a selected stored flight is replaced by crystal, which clears the stolen
        // override so the new power becomes active.
        assertTrue(plain(console("projects check Steve")).contains("Active: Crystal Manipulation"), "the stolen override is dropped");
        assertFalse(server.getPlayerExact("Steve").getAllowFlight(), "and its flight removed");
    }

    @Test
    void onlyAdminsMayUseOrCompleteTheCommand() {
        StandInPlayer steve = join("Steve");
        join("Alex");
        server.dispatchCommand(steve, "projects give Steve serum");
        // A player who is not an operator gets a permission message, receives no item and sees no
        // completions.
        assertTrue(steve.getMessages().get(0).contains("permission"), steve.getMessages().toString());
        assertEquals(0, count(steve, item -> true));
        assertEquals(List.of(), server.tabComplete(steve, "projects "));

        steve.setOp(true);
        server.dispatchCommand(steve, "projects give Steve serum");
        assertEquals(1, count(steve, item -> true));
        // A prefix of "se" gives exactly these three subcommands, in this order.
        assertEquals(List.of("setlevel", "setpower", "selectstored"), server.tabComplete(steve, "projects se"));
        assertEquals(9, server.tabComplete(steve, "projects ").size());
        for (String command : List.of("give", "check", "stored", "selectstored", "setpower", "setlevel", "clearpower", "clearsecondary")) {
            // Player-name completion matches the lower-case "a" to Alex and leaves Steve out, for
            // each subcommand that takes a player.
            assertEquals(List.of("Alex"), server.tabComplete(steve, "projects " + command + " a"), command);
        }
        // The upper-case "S" still matches, and the results follow the order of the type list.
        assertEquals(List.of("serum", "sgene", "strengthgene", "speedgene", "shriekergene"), server.tabComplete(steve, "projects give Steve S"));
        assertEquals(List.of("1", "2"), server.tabComplete(steve, "projects setlevel Steve "));
        assertEquals(List.of("primary", "secondary"), server.tabComplete(steve, "projects setpower Steve "));
        List<String> primaries = server.tabComplete(steve, "projects setpower Steve primary ");
        // Twenty-one ids are offered for the primary slot.
        assertEquals(21, primaries.size());
        assertTrue(primaries.containsAll(List.of("flight", "steal", "copy", "mob_mimicry")), primaries.toString());
        List<String> secondaries = server.tabComplete(steve, "projects setpower Steve secondary ");
        assertTrue(secondaries.containsAll(List.of("strength", "crystal_manipulation")) && !secondaries.contains("flight"));
        assertEquals(List.of("1", "2"), server.tabComplete(steve, "projects setpower Steve primary flight "));
        // Secondary speed completes only to level 1, while primary flight offers both 1 and 2.
        assertEquals(List.of("1"), server.tabComplete(steve, "projects setpower Steve secondary speed "));
        // Nothing is suggested after the type, even though give takes an optional amount there.
        assertEquals(List.of(), server.tabComplete(steve, "projects give Steve serum "));
    }

    private int giveAndCount(StandInPlayer player, String type, String amount, Predicate<ItemStack> is) {
        // Counting before and after means items left from earlier gives in the same test do not
        // affect the result.
        int before = count(player, is);
        String reply = console("projects give " + player.getName() + " " + type + amount);
        // The reply must report the give; otherwise the assertion shows the reply text.
        assertTrue(reply.contains("Gave"), reply);
        return count(player, is) - before;
    }

    static int count(StandInPlayer player, Predicate<ItemStack> is) {
        int total = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            // Empty slots come back as null and add nothing; matching stacks add their full
            // amount.
            total += item != null && is.test(item) ? item.getAmount() : 0;
        }
        return total;
    }

    static String plain(String text) {
        // Removes each § together with the one character after it; for example "§eSpeed Lv.1"
        // becomes "Speed Lv.1".
        return text.replaceAll("§.", "");
    }
}
