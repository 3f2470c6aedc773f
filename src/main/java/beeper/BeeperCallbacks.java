/*
 * A list row uses this hook to pass a confirmed deletion, by entry id, to its owner.
 */
package beeper;

// Told when a row's delete is confirmed.
public interface BeeperCallbacks {
    void deleteBeeper(long id);
}
