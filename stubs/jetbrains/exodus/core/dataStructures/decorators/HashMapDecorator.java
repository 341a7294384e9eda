// Stand-in for the outside data-structures library's HashMapDecorator: a plain HashMap.
package jetbrains.exodus.core.dataStructures.decorators;

import java.util.HashMap;

public class HashMapDecorator<K, V> extends HashMap<K, V> {
}
