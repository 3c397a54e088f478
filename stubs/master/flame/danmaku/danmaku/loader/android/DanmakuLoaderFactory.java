// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written from the app's callers.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AndroidFileSource;

/** Makes the loader for a data format. */
public class DanmakuLoaderFactory {

    /** The bili XML format: <i><d p="time,type,size,color,...">text</d>...</i>. */
    public static final String TAG_BILI = "bili";

    /** The loader for the tag, or null for an unknown tag. */
    public static ILoader create(String tag) {
        if (TAG_BILI.equalsIgnoreCase(tag)) {
            return new StreamLoader();
        }
        // The library also returns a loader for its acfun tag; this stub returns null for it.
        return null;
    }

    /**
     * Reads the whole stream into memory and closes it, so the parser can read it later. An
     * unreadable or empty stream is an IllegalDataException and leaves no data source.
     */
    private static class StreamLoader implements ILoader {

        private AndroidFileSource dataSource;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            dataSource = null;
            if (in == null) {
                throw new IllegalDataException("no stream");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                if (out.size() == 0) {
                    throw new IllegalDataException("empty stream");
                }
                dataSource = new AndroidFileSource(new ByteArrayInputStream(out.toByteArray()));
            } catch (IOException e) {
                throw new IllegalDataException(e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public IDataSource<?> getDataSource() {
            return dataSource;
        }
    }
}
