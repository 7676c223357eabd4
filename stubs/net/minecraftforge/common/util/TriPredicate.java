// Stand-in for Forge 47: net.minecraftforge.common.util.TriPredicate.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface TriPredicate<T, U, V> {
    boolean test(T t, U u, V v);
}
