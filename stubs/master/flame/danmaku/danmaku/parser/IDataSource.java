// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.parser;

/** Where a parser reads its danmakus from. */
public interface IDataSource<T> {

    T data();

    void release();
}
