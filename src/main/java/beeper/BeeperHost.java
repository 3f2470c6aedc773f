/*
 * This hook lets list rows send their edits to the screen that owns them.
 */
package beeper;

import model.Beeper;

// The screen that stores the entries: a row hands it each entry it has changed.
public interface BeeperHost {
    void updateBeeper(Beeper updated);
}
