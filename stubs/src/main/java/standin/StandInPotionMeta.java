/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.Objects;

import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/** A potion's meta, with its base potion type. */
public final class StandInPotionMeta extends StandInItemMeta implements PotionMeta {
    private PotionType basePotionType;

    @Override
    public void setBasePotionType(PotionType type) {
        this.basePotionType = type;
    }

    @Override
    public PotionType getBasePotionType() {
        return basePotionType;
    }

    @Override
    public StandInPotionMeta clone() {
        return (StandInPotionMeta) super.clone();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(basePotionType, ((StandInPotionMeta) other).basePotionType);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
