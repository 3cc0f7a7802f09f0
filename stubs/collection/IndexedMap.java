// Stand-in for a small array-backed map keeping insertion order: written from the app's calls only.
package collection;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class IndexedMap<K, V> extends AbstractMap<K, V> {
    private final ArrayList<Map.Entry<K, V>> entries = new ArrayList<>();

    @Override
    public V put(K key, V value) {
        for (Map.Entry<K, V> entry : entries) {
            if (entry.getKey() == null ? key == null : entry.getKey().equals(key)) {
                return entry.setValue(value);
            }
        }
        entries.add(new SimpleEntry<>(key, value));
        return null;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return entries.iterator();
            }

            @Override
            public int size() {
                return entries.size();
            }
        };
    }
}
