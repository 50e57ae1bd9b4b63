package de.daldavik.core.util.function;

import java.util.function.UnaryOperator;

/**
 * Gives the object that stands for the given one, for instance the node that is picked instead of a
 * part of it.
 *
 * @param <T> type of the objects
 */
@FunctionalInterface
public interface ProxyFunction<T> extends UnaryOperator<T>
{
}
