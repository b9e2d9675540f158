// Writes the plainest data and blank placeholder art the game reads (layouts: /work/shared/RESOURCES.md).
// Run from the repo root: java tools/GenerateResources.java  -> src/main/resources/res/
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.IntFunction;
import javax.imageio.ImageIO;

public class GenerateResources {
    /**
     * Output root; every written path is resolved under it, and main refuses to start unless
     * src/main/java exists, so the relative path lands in the repository.
     */
    static final File RES = new File("src/main/resources/res");
    /**
     * Number of files written so far, raised by write and printed when main ends.
     */
    static int count;

    /**
     * Fills a DataOutputStream; data() buffers what it writes and stores it as one file.
     */
    interface Body { void write(DataOutputStream o) throws IOException; }

    public static void main(String[] args) throws Exception {
        // The check fails before any file is written when the working directory is not the
        // repository root.
        if (!new File("src/main/java").isDirectory()) throw new IllegalStateException("run from the repo root");
        writeData();
        writeImages();
        // Type 0 SMF, 96 ticks/quarter: program change, one note on/off, end of track (37 bytes).
        write("game.mid", new byte[] { 'M','T','h','d', 0,0,0,6, 0,0, 0,1, 0,96, 'M','T','r','k', 0,0,0,15,
                0,(byte)0xC0,0, 0,(byte)0x90,60,64, 96,(byte)0x80,60,64, 0,(byte)0xFF,0x2F,0 });
        System.out.println(count + " files written under " + RES);
    }

    // ---- table encodings (big-endian, every row carries its own length) ----
    static void t1i(DataOutputStream o, int[] t) throws IOException {
        // Each nesting level writes its own int count before its elements so a reader can rebuild
        // ragged arrays; {5, 7} becomes the ints 2, 5, 7.
        o.writeInt(t.length);
        for (int v : t) o.writeInt(v);
    }
    static void t2i(DataOutputStream o, int[][] t) throws IOException {
        // Row count, then each row as t1i; {{1}, {2, 3}} writes 2, 1, 1, 2, 2, 3.
        o.writeInt(t.length);
        for (int[] r : t) t1i(o, r);
    }
    static void t3i(DataOutputStream o, int[][][] t) throws IOException {
        o.writeInt(t.length);
        for (int[][] r : t) t2i(o, r);
    }
    /**
     * Same layout as t3i, but leaf values go out as 16-bit shorts while every count stays a 32-bit
     * int; writeShort keeps only the low 16 bits of each value.
     */
    static void t3s(DataOutputStream o, int[][][] t) throws IOException {
        o.writeInt(t.length);
        for (int[][] r : t) {
            o.writeInt(r.length);
            for (int[] leaf : r) {
                o.writeInt(leaf.length);
                for (int v : leaf) o.writeShort(v);
            }
        }
    }

    /** Fills a with f(0..n-1): rows built in a loop. */
    static <T> T[] fill(T[] a, IntFunction<T> f) {
        // f receives the index, so rows can vary with it; the filled array is returned for inline
        // use.
        for (int i = 0; i < a.length; i++) a[i] = f.apply(i);
        return a;
    }
    /**
     * range(3) gives {0, 1, 2}; used here for the identity groupIndex of the actor kinds.
     */
    static int[] range(int n) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = i;
        return a;
    }
    /**
     * Linear search; false for an empty set.
     */
    static boolean in(int v, int... set) {
        return Arrays.stream(set).anyMatch(x -> x == v);
    }

    static void write(String path, byte[] bytes) throws IOException {
        // Parent folders are created first, so nested paths such as data/task or mainmenu/M0.png
        // can be written on a fresh checkout.
        File f = new File(RES, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        count++;
    }
    /**
     * The whole body is built in memory and then written under data/ as a single file.
     */
    static void data(String name, Body body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        body.write(o);
        o.flush();
        write("data/" + name, b.toByteArray());
    }
    /** skipName = T1i of byte offsets into dataName, which holds the strings as writeUTF blocks. */
    static void texts(String skipName, String dataName, String... texts) throws IOException {
        // Each offset is the stream size before that string's writeUTF block, which is a two-byte
        // length plus modified UTF-8; "ab" then "c" gives offsets 0 and 4.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        int[] offsets = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            offsets[i] = o.size();
            o.writeUTF(texts[i]);
        }
        // The offsets go to skipName through data(), while the string blocks are written raw as
        // dataName.
        data(skipName, s -> t1i(s, offsets));
        write("data/" + dataName, b.toByteArray());
    }

    /**
     * Every table goes through data() or texts(), so each becomes its own file under data/.
     */
    static void writeData() throws IOException {
        // task: 15 dialogs; entries split by \f, each starting with a two-digit face 00..12.
        data("task", o -> {
            // Count first, then 15 strings: even i gives a stage opening numbered i / 2 + 1 (i = 4
            // gives "00Stage 3 begins."), odd i a boss exchange.
            o.writeInt(15);
            for (int i = 0; i < 15; i++)
                o.writeUTF(i % 2 == 0 ? "00Stage " + (i / 2 + 1) + " begins.\f01Who goes there?"
                                      : "01The boss appears!\f00Then fight.");
        });
        texts("otherStrSkip", "otherStrData",
                "You win!\nThanks for playing.\nPlaceholder credits.", "(help is inline)", "Placeholder game.\nVersion 1.0");
        // Seven tips, one per level index 0..6, numbered from 1 in the text.
        texts("TIP_INFO_SKIP", "TIP_INFO", fill(new String[7], l -> "Level " + (l + 1) + ": defeat every enemy to open the gate."));

        // Actors: k = 0 player, 1..12 enemy kinds, all alike except their image A<k>.
        int K = 13;
        // Four 40x60 cells side by side span the 160x60 A<k> images written by writeImages.
        int[][] cells = { {0, 0, 40, 60}, {40, 0, 40, 60}, {80, 0, 40, 60}, {120, 0, 40, 60} };
        // Every actor kind shares the same cell list.
        data("actorImage", o -> t3s(o, fill(new int[K][][], g -> cells)));
        data("actorframe", o -> t3s(o, fill(new int[K][][], g -> fill(new int[4][], f -> new int[] { g, f + 1, -20, -60 }))));
        // sequences: stand, walk, attack, hurt, dead, landing
        int[][] seqs = { {0, 0, 0, 0}, {0, 1, 0, 1, 0, 1}, {0, 2, 2, 0, 0, 0, 0}, {3, 3, 3, 3},
                         {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {0} };
        // States that use sequence 2; they also get stateIdx 0, while every other state gets -1.
        int[] attack = { 6, 7, 8, 9, 11, 13, 14, 15, 16, 17, 18, 19, 22, 23, 24, 25, 29, 30 };
        int[] seqOfState = new int[33], stateIdx = new int[33];
        // Attack membership is checked first, then the walk, hurt and single-state cases, with 0
        // as the fallback; state 10 maps to 1, state 2 to 4, state 26 to 5 and state 0 to 0.
        for (int s = 0; s < 33; s++) {
            seqOfState[s] = in(s, attack) ? 2 : in(s, 1, 10, 12, 20, 31) ? 1 : in(s, 3, 4, 5, 21, 32) ? 3
                          : s == 2 ? 4 : s == 26 ? 5 : 0;
            stateIdx[s] = in(s, attack) ? 0 : -1;
        }
        // Ten tables in the labelled order; the kinds get identical rows except in groupIndex and
        // imageIds, which both hold k.
        data("actor", o -> {
            t3s(o, fill(new int[K][][], k -> seqs));                                           // actorData
            t3i(o, fill(new int[K][][], k -> new int[][] { {-1, 0, -1, -1, -1, -1, -1} }));   // frameIndex
            t3i(o, fill(new int[K][][], k -> new int[][] { {0, -50, 40, 40} }));              // hitBoxes
            t3i(o, fill(new int[K][][], k -> new int[][] { {10, 0, 1, 0} }));                 // frameRects
            // Every kind shares the same seqOfState and stateIdx arrays built above.
            t2i(o, fill(new int[K][], k -> seqOfState));                                       // table
            t2i(o, fill(new int[K][], k -> stateIdx));                                         // stateIndex
            t1i(o, range(K));                                                                  // groupIndex
            t2i(o, fill(new int[K][], k -> new int[] { k }));                                  // imageIds
            t2i(o, new int[0][]);                                                              // extra
            // Twelve rows, each written as a bare count of 0.
            t2i(o, fill(new int[12][], r -> new int[0]));                                      // imageSizes
        });

        // Enemies: 25 maps; a level's last map adds a kind-7 boss.
        int skipCount = 10;
        // Each record is ten shorts; a map with a boss writes single followed by boss, 20 shorts
        // in all.
        int[] normal = { 4, 1, 1, 2, 0, 0, 235, 100, -1, 240 };
        int[] single = { 4, 1, 1, 1, 0, 0, 235, 100, -1, 240 };
        int[] boss   = { 7, 1, 1, 1, 0, 0, 235, 300, 0, 240 };
        // Map m is the last of its level when m + 1 starts the next level, so m = 2 gets single
        // plus boss while m = 3 gets normal; this yields seven boss maps.
        int[] levelStarts = { 0, 3, 6, 9, 13, 17, 21, 25 };   // Texts.stageLevelOffsets
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        DataOutputStream io = new DataOutputStream(info);
        int[] offsets = new int[25];
        for (int m = 0; m < 25; m++) {
            int[] rec = in(m + 1, levelStarts) ? concat(single, boss) : normal;
            // Offsets are taken before each record; a 10-short record takes 4 + 20 = 24 bytes and
            // a 20-short one 44, so map 1 starts at 24 and map 3 at 92.
            offsets[m] = io.size();
            io.writeInt(rec.length);
            for (int v : rec) io.writeShort(v);
        }
        // skipCount is written ahead of the 25 offsets; the records themselves go raw into
        // enemyInfo.
        data("enemyInfoSkip", o -> { o.writeInt(skipCount); t1i(o, offsets); });
        write("data/enemyInfo", info.toByteArray());

        // Effects 0..3: two 32x32 cells, played once.
        data("effect", o -> {
            // Two 32x32 cells fill each 64x32 E image.
            t3s(o, fill(new int[4][][], t -> new int[][] { {0, 0, 32, 32}, {32, 0, 32, 32} }));
            t3s(o, fill(new int[4][][], t -> new int[][] { {t, 1, -16, -48}, {t, 2, -16, -48} }));
            t3s(o, fill(new int[4][][], t -> new int[][] { {0, 1} }));
        });
        // Pickups 0..16: money on goods/0, food on goods/1 and goods/2.
        data("good", o -> {
            t3s(o, fill(new int[17][][], t -> new int[][] { {0, 0, 16, 16} }));
            // Pickup t uses goods image 0 for t 0..4, image 1 for 5..11 and image 2 for 12..16.
            t3s(o, fill(new int[17][][], t -> new int[][] { {t <= 4 ? 0 : t <= 11 ? 1 : 2, 1, -8, -16} }));
            t3s(o, fill(new int[17][][], t -> new int[][] { {0} }));
            t2i(o, fill(new int[17][], t -> new int[] { -8, -16, 16, 16 }));
        });
        // Enemy shots 0..5.
        data("bullet", o -> {
            t3s(o, fill(new int[6][][], t -> new int[][] { {0, 0, 16, 16} }));
            t3s(o, fill(new int[6][][], t -> new int[][] { {t, 1, -8, -16} }));
            t3s(o, fill(new int[6][][], t -> new int[][] { {0, 0, 0}, {0, 0, 0}, {0, 0, 0} })); // type 1 sets frames 0..2
            t2i(o, fill(new int[6][], t -> new int[] { -8, -16, 16, 16 }));
            t2i(o, fill(new int[6][], t -> new int[] { 10, 0, 1, 0 }));
            t2i(o, fill(new int[6][], t -> new int[] { 20, -30 }));
        });
        // Traps 0..2; one type-0 trap in section 0.
        data("trap", o -> {
            // Two 24x24 cells fill each 48x24 T image.
            t3s(o, fill(new int[3][][], t -> new int[][] { {0, 0, 24, 24}, {24, 0, 24, 24} }));
            t3s(o, fill(new int[3][][], t -> new int[][] { {t, 1, -12, -24}, {t, 2, -12, -24} }));
            // Types 0 and 1 share one pair of frame lists; type 2 gets four single-frame lists.
            t3s(o, fill(new int[3][][], t -> t < 2 ? new int[][] { {0}, {1, 1, 1, 1} } : new int[][] { {0}, {1}, {0}, {1} }));
            t2i(o, fill(new int[3][], t -> new int[] { -12, -24, 24, 24 }));
            t2i(o, new int[0][]);                                                               // pointTable
            t1i(o, new int[] { -1, -1, -1 });                                                   // indexTable
            // Of the 25 sections, only section 0 gets a trap row; the others are empty.
            t2i(o, fill(new int[25][], s -> s == 0 ? new int[] { 400, 0, 240, 0, 0 } : new int[0])); // rectTable
            t3i(o, fill(new int[3][][], t -> new int[][] { {0, 0, 0} }));                       // paths
        });
        // Buildings: one type; one building in level 0 / stage 0, its front edge (z 220) inside the walkable band.
        data("build", o -> {
            t3s(o, new int[][][] { { {0, 0, 80, 80} } });
            t3s(o, new int[][][] { { {0, 1, -40, -80} } });
            t3s(o, new int[][][] { { {0} } });
            t2i(o, new int[][] { {-40, -20, 80, 20} });
            t1i(o, new int[] { 0 });
            // Levels 0..2 get three sections and 3..6 get four, 3 × 3 + 4 × 4 = 25 in all, one per
            // enemy map; only level 0, section 0 holds a row, so l = 4 yields four empty rows.
            t3i(o, fill(new int[7][][], l -> fill(new int[l < 3 ? 3 : 4][], s ->
                    l == 0 && s == 0 ? new int[] { 560, 0, 220, 0, 0, 1 } : new int[0])));     // paths
            t3i(o, new int[0][][]);                                                             // extraTable
        });
    }

    static int[] concat(int[] a, int[] b) {
        // copyOf pads with zeros to the combined length before b fills the tail; concat(single,
        // boss) gives 20 values.
        int[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    // ---- blank placeholder images: one solid colour each (1-entry palette PNG) ----
    static void img(String path, int w, int h) throws IOException {
        // The hue comes from the low 8 bits of the path's hash, so a path keeps its colour across
        // runs while different paths usually differ.
        Color c = Color.getHSBColor((path.hashCode() & 0xFF) / 256f, 0.5f, 0.8f);
        // With a one-entry 1-bit palette, every pixel of a new image starts at index 0 and so
        // shows that colour.
        IndexColorModel cm = new IndexColorModel(1, 1, new byte[] { (byte) c.getRed() },
                new byte[] { (byte) c.getGreen() }, new byte[] { (byte) c.getBlue() });
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, cm), "png", b);
        // The leading slash is dropped so the path resolves under RES.
        write(path.substring(1), b.toByteArray());
    }
    /** prefix + i + ".png" for i in from..to. */
    static void series(String prefix, int from, int to, int w, int h) throws IOException {
        // Both ends are inclusive; series("/role/R", 0, 2, ...) writes R0, R1 and R2.
        for (int i = from; i <= to; i++) img(prefix + i + ".png", w, h);
    }
    static void names(String dir, int w, int h, String... names) throws IOException {
        // The name and ".png" are appended to dir as given, so dir must end in a slash.
        for (String n : names) img(dir + n + ".png", w, h);
    }

    /**
     * Each image is one flat colour, so only its path and size carry information.
     */
    static void writeImages() throws IOException {
        img("/Num.png", 70, 8);
        names("/", 240, 320, "logo", "logo1");
        img("/fire.png", 208, 32);
        img("/forward.png", 66, 52);
        img("/kill", 160, 60);                  // read without extension
        img("/other/0.png", 200, 40);
        img("/mainmenu/M0.png", 240, 320);
        series("/mainmenu/M", 1, 2, 200, 160);
        series("/mainmenu/M", 3, 4, 200, 200);
        img("/mainmenu/M5.png", 200, 36);
        series("/mainmenu/M", 6, 9, 160, 30);
        img("/mainmenu/M10.png", 90, 14);
        img("/mainmenu/M11.png", 12, 12);
        series("/intro/", 0, 4, 240, 320);
        img("/intro/5.png", 160, 20);
        series("/button/", 0, 1, 96, 40);
        series("/open/", 0, 8, 240, 320);
        series("/load/L", 0, 1, 200, 10);
        img("/load/L2.png", 160, 30);
        img("/load/L3.png", 128, 14);
        img("/scene/S0.png", 206, 213);
        series("/scene/S", 1, 2, 100, 50);
        series("/role/R", 0, 2, 60, 80);
        series("/role/R", 3, 4, 70, 90);
        img("/role/R5.png", 7, 11);
        img("/role/R6.png", 36, 82);
        img("/statebar/S0.png", 240, 46);
        img("/statebar/S1.png", 70, 8);
        names("/statebar/", 100, 14, "S2", "S7");
        names("/statebar/", 40, 14, "S3", "S8");
        img("/statebar/S4.png", 240, 50);
        img("/statebar/S5.png", 100, 28);
        img("/statebar/S6.png", 16, 16);
        img("/dialog/D0.png", 236, 40);
        img("/shop/S0.png", 220, 280);
        img("/shop/S1.png", 155, 128);
        img("/shop/S2.png", 28, 28);
        img("/shop/S3.png", 120, 20);
        img("/shop/S4.png", 40, 20);
        img("/shop/S5.png", 90, 9);
        series("/gamemenu/G", 0, 1, 160, 160);
        series("/head/H", 0, 11, 40, 40);
        img("/name/name.png", 37, 157);
        // Thirteen strips A0..A12, one per actor kind, each holding the four 40x60 cells of the
        // actor tables.
        series("/actor/A", 0, 12, 160, 60);
        img("/npc/N0.png", 50, 50);
        img("/npc/N1.png", 61, 27);
        img("/animal/A0.png", 116, 40);
        img("/animal/A1.png", 461, 43);
        img("/animal/A2.png", 38, 165);
        img("/animal/A3.png", 96, 26);
        names("/map/", 240, 128, "0x5", "1x3", "4x0", "5x0", "6x1");                            // sky
        names("/map/", 320, 128, "0x0", "0x1", "0x6", "3x1", "3x2", "4x2", "4x3", "5x2", "5x3",  // mid tiles
                "6x0", "6x2", "6x4", "7x0", "7x1", "7x3", "7x4", "7x5");
        names("/map/", 320, 48, "0x2", "0x7", "3x0", "4x1", "5x1", "5x4", "6x3", "7x6");          // ground (6x3 also back layer)
        series("/goods/", 0, 2, 16, 16);
        series("/effects/E", 0, 3, 64, 32);
        img("/effects/E4.png", 16, 8);
        series("/bullet/B", 0, 5, 16, 16);
        // Seventeen 80x80 images, matching the size of the single building cell.
        series("/build/", 0, 16, 80, 80);
        series("/trap/T", 0, 2, 48, 24);
    }
}
