// Stand-in for the Paper server and API: the value types a persistent data container stores.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() { };
    PersistentDataType<Long, Long> LONG = new PersistentDataType<>() { };
}
