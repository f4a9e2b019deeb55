/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Values by key, each kept with the type it was stored under. */
public final class StandInDataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The value is kept as given and never converted with the type's toPrimitive. A server
        // stores the primitive, so types sharing one, such as BOOLEAN and BYTE, can read each
        // other's values there but not here.
        values.put(key, Objects.requireNonNull(value, "value"));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag for " + key + " is not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    StandInDataContainer copy() {
        StandInDataContainer copy = new StandInDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInDataContainer that && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
