// Stand-in for the app's backend, written from the app's callers: the data that exists before
// anyone acts, read from seed.json at start (brands, series, profession and income lists, gift
// cards, share text).
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Seed {

    public static class Share {
        public String shareTitle;
        public String shareLogo;
        public String shareUrl;
    }

    public static class SysIcons {
        public String gangUp;
        public String interaction;
    }

    public static class Series {
        public String id;
        public String name;
        public String modelId;
        public String model;
        public String minPrice;
        public String maxPrice;
        /** Filled after loading. */
        public transient Brand brand;
    }

    public static class Group {
        public String title;
        public List<Series> series = new ArrayList<Series>();
    }

    public static class Brand {
        public String id;
        public String name;
        public String pinyin;
        public String logo;
        public List<Group> groups = new ArrayList<Group>();
    }

    public static class GiftCard {
        public String id;
        public String cardName;
        public int price;
        public int chances;
        public String icon;
        public int isShowCardDesc;
        public String cardDesc;
    }

    public Share share = new Share();
    public String platePrefix = "";
    public int newMemberCoins;
    public int freeGangUpChances;
    public int maxCarsPerMember = 3;
    public int likeCoin = 1;
    public SysIcons sysIcons = new SysIcons();
    public List<Brand> brands = new ArrayList<Brand>();
    public List<String> professions = new ArrayList<String>();
    public List<String> incomes = new ArrayList<String>();
    public List<GiftCard> giftCards = new ArrayList<GiftCard>();

    /** Reads seed.json: system property standin.seed, else stubs/standin/seed.json, else the classpath. */
    static Seed load() {
        String prop = System.getProperty("standin.seed");
        File f = prop != null ? new File(prop) : new File("stubs/standin/seed.json");
        try {
            InputStream in;
            if (f.isFile()) {
                in = new FileInputStream(f);
            } else {
                in = Seed.class.getResourceAsStream("/standin/seed.json");
            }
            if (in == null) {
                throw new IllegalStateException("stand-in seed not found: " + f.getAbsolutePath()
                        + " (set -Dstandin.seed=<path of stubs/standin/seed.json>)");
            }
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                Seed s = new Gson().fromJson(r, Seed.class);
                for (Brand b : s.brands) {
                    for (Group g : b.groups) {
                        for (Series se : g.series) {
                            se.brand = b;
                        }
                    }
                }
                return s;
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stand-in seed " + f, e);
        }
    }

    public Series series(String id) {
        return id == null ? null : firstSeries(s -> s.id.equals(id));
    }

    /** The series that has this model id, or null. */
    public Series seriesOfModel(String modelId) {
        return modelId == null ? null : firstSeries(s -> modelId.equals(s.modelId));
    }

    private Series firstSeries(Predicate<Series> p) {
        for (Brand b : brands) {
            for (Group g : b.groups) {
                for (Series s : g.series) {
                    if (p.test(s)) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    public Brand brand(String id) {
        for (Brand b : brands) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    public GiftCard card(String id) {
        for (GiftCard c : giftCards) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Every image key the seed names, so the image host can serve a picture for each. */
    List<String> imageKeys() {
        List<String> keys = new ArrayList<String>();
        keys.add(share.shareLogo);
        keys.add(sysIcons.gangUp);
        keys.add(sysIcons.interaction);
        for (Brand b : brands) {
            keys.add(b.logo);
        }
        for (GiftCard c : giftCards) {
            keys.add(c.icon);
        }
        List<String> out = new ArrayList<String>();
        for (String k : keys) {
            if (k != null && !k.isEmpty() && !out.contains(k)) {
                out.add(k);
            }
        }
        return out;
    }
}
