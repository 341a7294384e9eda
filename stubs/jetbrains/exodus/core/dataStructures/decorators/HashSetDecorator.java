// Stand-in for the outside data-structures library's HashSetDecorator: a plain HashSet.
package jetbrains.exodus.core.dataStructures.decorators;

import java.util.HashSet;

public class HashSetDecorator<E> extends HashSet<E> {
}
