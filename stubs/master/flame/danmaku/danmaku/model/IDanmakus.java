// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

/** A set of danmakus kept in time order. */
public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    int size();

    boolean isEmpty();

    /** The earliest, or null when empty. */
    BaseDanmaku first();

    /** The latest, or null when empty. */
    BaseDanmaku last();

    void clear();

    /** The danmakus in time order (a copy). */
    Collection<BaseDanmaku> getCollection();
}
