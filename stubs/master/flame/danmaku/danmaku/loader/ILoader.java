// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

/** Reads raw danmaku data into a data source for a parser. */
public interface ILoader {

    void load(InputStream in) throws IllegalDataException;

    /** What the last load read, or null. */
    IDataSource<?> getDataSource();
}
