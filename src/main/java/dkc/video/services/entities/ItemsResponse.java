package dkc.video.services.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list answer of a service; getItems hands out the list itself.
 */
public class ItemsResponse<T> implements Iterable<T>, Serializable {
    private ArrayList<T> items = new ArrayList<>();

    public ItemsResponse() {
    }

    public void add(T item) {
        items.add(item);
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null)
            this.items.addAll(items);
    }

    public T get(int index) {
        return items.get(index);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public int size() {
        return items.size();
    }
}
