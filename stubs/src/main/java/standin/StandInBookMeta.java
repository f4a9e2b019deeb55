/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.meta.BookMeta;

/** A written book's meta: title, author and pages. */
public final class StandInBookMeta extends StandInItemMeta implements BookMeta {
    private Component title;
    private Component author;
    private List<Component> pages = new ArrayList<>();

    @Override
    public BookMeta title(Component title) {
        this.title = title;
        return this;
    }

    @Override
    public BookMeta author(Component author) {
        this.author = author;
        return this;
    }

    @Override
    public Component title() {
        return title;
    }

    @Override
    public Component author() {
        return author;
    }

    @Override
    public void addPages(Component... newPages) {
        pages.addAll(List.of(newPages));
    }

    @Override
    public List<Component> pages() {
        return List.copyOf(pages);
    }

    @Override
    public StandInBookMeta clone() {
        StandInBookMeta copy = (StandInBookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // The author takes no part in equality here. A server's book meta also compares authors,
        // so books differing only by author are equal only here.
        return super.equals(other) && Objects.equals(title, ((StandInBookMeta) other).title)
                && pages.equals(((StandInBookMeta) other).pages);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
