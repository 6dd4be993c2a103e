// Makes the game's data files and blank placeholder images under src/main/resources:
//   java tools/MakeData.java
// The formats are written down in the javadoc of the classes that read them (GameData, MapData,
// AnimationLoader, Script, Audio, and GameCanvas.loadHelpText for help_about.bin).
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

/**
 * Every output goes under RES, binary files into bin and images into img; the path is relative, so
 * main has to be run from the project root.
 */
public class MakeData {

    static final String RES = "src/main/resources/";

    /**
     * Lets each file's content be a lambda over one DataOutputStream that file() supplies.
     */
    interface Body { void write(DataOutputStream o) throws Exception; }

    /**
     * The content is built in memory before bin is created and the file opened, so a Body that
     * throws leaves any existing file untouched. DataOutputStream writes every number big-endian.
     */
    static void file(String name, Body body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        body.write(o);
        new File(RES + "bin").mkdirs();
        try (FileOutputStream f = new FileOutputStream(RES + "bin/" + name)) { f.write(bytes.toByteArray()); }
    }

    static void png(String name, int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        new File(RES + "img").mkdirs();
        ImageIO.write(img, "png", new File(RES + "img/" + name + ".png"));
    }

    /**
     * Each value goes out as two big-endian bytes; only the low 16 bits are kept, so -1 is written
     * as 0xFFFF.
     */
    static void shorts(DataOutputStream o, int... v) throws Exception { for (int x : v) o.writeShort(x); }

    /** A command or condition row: an opcode byte and short arguments. */
    static byte[] cmd(int op, int... args) {
        // One opcode byte plus two bytes per argument: cmd(6, 400, 200, 1280) gives 7 bytes, 6,
        // 0x01, 0x90, 0x00, 0xC8, 0x05, 0x00.
        byte[] c = new byte[1 + 2 * args.length];
        c[0] = (byte) op;
        // High byte first, as writeShort does; the casts drop anything above 16 bits, and -1
        // becomes 0xFF 0xFF.
        for (int i = 0; i < args.length; i++) { c[1 + 2 * i] = (byte) (args[i] >> 8); c[2 + 2 * i] = (byte) args[i]; }
        return c;
    }

    /**
     * Block count, then per block its row count as a short and each row as a length byte and its
     * bytes, so a row must stay within 255 bytes; the longest row built here, cmd with five
     * arguments, has 11.
     */
    static void blocks(DataOutputStream o, byte[][][] blocks) throws Exception {
        o.writeShort(blocks.length);
        for (byte[][] b : blocks) {
            o.writeShort(b.length);
            for (byte[] row : b) { o.writeByte(row.length); o.write(row); }
        }
    }

    /** Entry columns: entity, variant, flags, state, script, condition, group, facing, x, y, bounds, 0, director. */
    static short[] entry(int entity, int flags, int script, int cond, int group, int x, int y, int x1, int y1, int x2, int y2, int director) {
        // Always 16 shorts: variant, state and column 14 are fixed at 0 and facing at 8. Each int
        // is cast to short, so values outside -32768 to 32767 wrap.
        return new short[] {(short) entity, 0, (short) flags, 0, (short) script, (short) cond, (short) group, 8,
            (short) x, (short) y, (short) x1, (short) y1, (short) x2, (short) y2, 0, (short) director};
    }

    static short[] actor(int entity, int flags, int script, int x, int y) {
        // No condition or group; the bounds run 32 either side of x and from 48 above to 16 below
        // y, so the elder at 200,520 spans 168,472 to 232,536.
        return entry(entity, flags, script, -1, -1, x, y, x - 32, y - 48, x + 32, y + 16, 0);
    }

    static short[] zone(int entity, int script, int cond, int group, int x1, int y1, int x2, int y2) {
        // Positioned at the horizontal centre and bottom edge of its box, with flags and director
        // 0: the box 300,440 to 340,600 puts the zone at 320,600.
        return entry(entity, 0, script, cond, group, (x1 + x2) / 2, y2, x1, y1, x2, y2, 0);
    }

    /**
     * Each entry is a length byte (16 for entry()) and its shorts. Each scene writes its length
     * from sceneLengths, an actor count byte, then per actor its id from sceneActors and its bytes
     * after a short length; all three scene arrays are read by the same indexes, so they must line
     * up.
     */
    static void level(int map, short[][] entries, byte[][][] scenes, short[] sceneLengths, short[][] sceneActors) throws Exception {
        file("level" + map + ".bin", o -> {
            o.writeShort(entries.length);
            for (short[] e : entries) { o.writeByte(e.length); shorts(o, toInts(e)); }
            o.writeShort(scenes.length);
            for (int s = 0; s < scenes.length; s++) {
                o.writeShort(sceneLengths[s]);
                o.writeByte(scenes[s].length);
                for (int a = 0; a < scenes[s].length; a++) {
                    o.writeShort(sceneActors[s][a]);
                    o.writeShort(scenes[s][a].length);
                    o.write(scenes[s][a]);
                }
            }
        });
    }

    /**
     * Widens for shorts(); sign extension plus writeShort's 16-bit truncation round-trips every
     * value, -1 included.
     */
    static int[] toInts(short[] s) { int[] r = new int[s.length]; for (int i = 0; i < s.length; i++) r[i] = s[i]; return r; }

    /**
     * Scripts and conditions share the blocks layout; each text is followed by the short array at
     * the same index in signs, so signs needs at least as many rows as texts.
     */
    static void scripts(int map, byte[][][] scripts, byte[][][] conditions, String[] texts, short[][] signs) throws Exception {
        file("script" + map + ".bin", o -> {
            blocks(o, scripts);
            blocks(o, conditions);
            o.writeShort(texts.length);
            for (int i = 0; i < texts.length; i++) { o.writeUTF(texts[i]); o.writeShort(signs[i].length); shorts(o, toInts(signs[i])); }
        });
    }

    /** A 20 x 20 map: a floor of tile 0 walled by tile 4, with a wall of tile 5 across row 10, columns 5 to 12. */
    static byte[] tiles() {
        // Row-major, index r * 20 + c. The border test comes first, so cell (10, 0) is 4, not 5;
        // other cells alternate 0 and 1 by (r + c) % 2, so (3, 4) is 1.
        byte[] t = new byte[400];
        for (int r = 0; r < 20; r++) for (int c = 0; c < 20; c++)
            t[r * 20 + c] = (byte) (r == 0 || c == 0 || r == 19 || c == 19 ? 4 : r == 10 && c >= 5 && c <= 12 ? 5 : (r + c) % 2);
        return t;
    }

    public static void main(String[] args) throws Exception {
        // Two sections, each an int 1 and one UTF string, the first joining its lines with \n;
        // writeUTF's two-byte length limits each to 65535 encoded bytes.
        file("help_about.bin", o -> {
            o.writeInt(1);
            o.writeUTF(String.join("\n",
                "\u3010\u79fb\u52a8\u3011",
                "\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2\u30014\u30016\u30018\u79fb\u52a8\u3002",
                "1\u30013\u30017\u30019\u659c\u5411\u79fb\u52a8\u3002",
                "\u70b9\u51fb\u82f1\u96c4\u56db\u5468\uff0c\u82f1\u96c4\u5411\u8be5\u65b9\u5411\u79fb\u52a8\u3002",
                "\u3010\u653b\u51fb\u3011",
                "5\u952e\u3001\u786e\u5b9a\u952e\u6216\u70b9\u51fb\u82f1\u96c4\u653b\u51fb\u3002",
                "\u70b9\u51fb\u5e95\u90e8\u7684\u6b66\u5668\u56fe\u6807\u6362\u6b66\u5668\u3002",
                "\u67aa\u6bcf\u53d1\u6d88\u8017\u5b50\u5f39\uff0c\u6ca1\u6709\u5b50\u5f39\u65f6\u4e0d\u80fd\u5c04\u51fb\u3002",
                "\u3010\u5bf9\u8bdd\u3011",
                "\u5728\u4eba\u7269\u8eab\u8fb9\u6309 5 \u952e\u5bf9\u8bdd\uff0c5 \u952e\u7ffb\u9875\u3002",
                "\u3010\u5176\u4ed6\u3011",
                "\u53f3\u8f6f\u952e\u6682\u505c\uff0c0 \u952e\u67e5\u770b\u5c5e\u6027\uff0c# \u952e\u8bbe\u7f6e\u97f3\u4e50\u3002",
                "\u5c4f\u5e55\u4e24\u4fa7\u7684\u6309\u94ae\u4e0e\u6309\u952e\u76f8\u540c\u3002"));
            o.writeInt(1);
            o.writeUTF("\u4e00\u6b3e\u52a8\u4f5c\u5192\u9669\u6e38\u620f\uff1a\u5b87\u5b99\u9a91\u58eb\u827e\u8428\u4e3d\u91cd\u8fd4\u79d1\u9686\u661f\u7403\uff0c"
                + "\u51fb\u8d25\u654c\u4eba\uff0c\u67e5\u660e\u9634\u8c0b\u3002");
        });
        // One silent MIDI file a track: a header and one track holding only its end.
        file("s.bin", o -> {
            // A standard MIDI file of 26 bytes: an MThd chunk of length 6 with format 0, one track
            // and 96 ticks per quarter note, then an MTrk of length 4 holding delta 0 and the
            // end-of-track meta event FF 2F 00.
            byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0};
            // A count byte, then each of the six tracks as an int length and the same bytes.
            o.writeByte(6);
            for (int i = 0; i < 6; i++) { o.writeInt(midi.length); o.write(midi); }
        });
        // Entities: class id, then properties 0 class flags, 1 animation, 2 HP, 3 attack, 4 speed,
        // 5 score, 15 scene camera mode, 18 shield mode (19 in all).
        int[][] entities = {
            {1, 8, 0, 100, 0, 3, 0},        // 0 hero
            {2, 8, 1, 10, 0, 0, 0},         // 1 elder (NPC)
            {21, 8, 2, 6, 10, 1, 50},       // 2 soldier
            {30, 8, 3, 10, 15, 2, 80},      // 3 hound
            {27, 0, -1, 1, 0, 0, 0},        // 4 trigger zone
            {201, 0, 4, 1, 0, 0, 0},        // 5 group trigger
            {200, 0, -1, 1, 0, 0, 0},       // 6 trigger group (director)
            {10, 8 | 0x14, 5, 1, 0, 0, 0},  // 7 crate, kept across map changes
        };
        // Each entity is its class id, a count byte of 19, then 19 shorts from the row after the
        // id, zero past its end: the hero row {1, 8, 0, 100, 0, 3, 0} gives 8, 0, 100, 0, 3, 0 and
        // thirteen zeros. The crate's property 0 is 8 | 0x14 = 28.
        file("base.bin", o -> {
            o.writeShort(entities.length);
            for (int[] e : entities) {
                o.writeShort(e[0]);
                o.writeByte(19);
                for (int p = 0; p < 19; p++) o.writeShort(p + 1 < e.length ? e[p + 1] : 0);
            }
            o.writeShort(7);
            o.writeShort(7);
        });
        // One UTF string after its count, then a count of 3 with three shorts, then a byte count
        // of 2 with two UTF strings; each count must match what follows it.
        file("strings.bin", o -> {
            o.writeShort(1);
            o.writeUTF("\u957f\u8001\u95ee\uff1a\u4f60\u613f\u610f\u5e2e\u52a9\u6211\u4eec\u8d76\u8d70\u53db\u519b\u5417\uff1f");
            o.writeShort(3);
            shorts(o, 0, 2, 2);
            o.writeByte(2);
            o.writeUTF("\u613f\u610f");
            o.writeUTF("\u4e0d\u613f\u610f");
        });
        file("tables.bin", o -> {
            o.writeShort(6);
            o.writeByte(3);
            shorts(o, 0, 0, 1, 0, 3, 1);
        });
        // The string count is taken from d.length so it stays in step with the array.
        file("script.bin", o -> {
            o.writeShort(8);
            o.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 2});
            o.writeShort(4);
            String[] d = {"\u62dc\u8bbf\u957f\u8001", "\u5411\u6751\u91cc\u7684\u957f\u8001\u6253\u542c\u53db\u519b\u7684\u6d88\u606f\u3002",
                "\u524d\u5f80\u51fa\u53e3", "\u7a7f\u8fc7\u53f3\u4e0a\u89d2\u7684\u51fa\u53e3\uff0c\u8ffd\u8e2a\u53db\u519b\u3002",
                "\u9650\u65f6\u4efb\u52a1", "\u5728\u65f6\u95f4\u8017\u5c3d\u524d\u8d76\u5230\u53f3\u4e0a\u89d2\u7684\u7ec8\u70b9\u3002"};
            o.writeShort(d.length);
            for (String s : d) o.writeUTF(s);
        });
        byte[] t = tiles();
        // Each map is its id, width 20, height 20, a byte 1 and the same 400 tile bytes; ids 0, 1
        // and 12 are the maps level() and scripts() write below.
        file("map.bin", o -> {
            o.writeShort(3);
            for (int id : new int[] {0, 1, 12}) { shorts(o, id, 20, 20); o.writeByte(1); o.write(t); }
        });
        // Animation strips: name, frame size, color.
        Object[][] images = {
            {"hero", 24, 32, 0x3060ff}, {"elder", 24, 32, 0x40c040}, {"soldier", 24, 32, 0xd03030}, {"hound", 32, 24, 0x902090},
            {"marker", 16, 16, 0xffd000}, {"crate", 32, 32, 0xa07030}, {"portrait", 64, 96, 0xc0a080}};
        // Indexed like images, so both arrays must keep the same order and length: the hero gets
        // 30 actions, the portrait 3.
        int[] actionCounts = {30, 3, 3, 3, 1, 2, 3};
        file("animation.bin", o -> {
            shorts(o, 2, 0, 6);
            // Three rows follow, each an id, a count and that many values: 7 after 0, 4 after 1
            // and after 12.
            o.writeShort(3);
            shorts(o, 0, 7, 0, 1, 2, 3, 4, 5, 6);
            shorts(o, 1, 4, 0, 2, 3, 6);
            shorts(o, 12, 4, 0, 2, 3, 6);
            o.writeShort(images.length);
            for (Object[] im : images) { o.writeUTF((String) im[0]); shorts(o, (Integer) im[1], (Integer) im[2]); }
            o.writeShort(images.length);
            for (int a = 0; a < images.length; a++) {
                int w = (Integer) images[a][1], h = (Integer) images[a][2];
                // Per strip: its index, half the frame width (0 for index 6, the portrait) and the
                // frame height, a byte 4, the action count, then three bytes 2, 0, 1 per action.
                shorts(o, a, a == 6 ? 0 : w / 2, h);
                o.writeByte(4);
                o.writeByte(actionCounts[a]);
                for (int i = 0; i < actionCounts[a]; i++) { o.writeByte(2); o.writeByte(0); o.writeByte(1); }
            }
        });
        for (Object[] im : images) {
            int w = (Integer) im[1], h = (Integer) im[2], c = (Integer) im[3];
            // Two frames side by side, 2w wide: the left in the strip's colour, the right drawn
            // over it from x = w in a darker shade.
            BufferedImage img = new BufferedImage(w * 2, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(c));
            g.fillRect(0, 0, w * 2, h);
            g.setColor(new Color(c).darker());
            g.fillRect(w, 0, w, h);
            ImageIO.write(img, "png", new File(RES + "img/" + im[0] + ".png"));
        }

        // Map 0: the elder, a question zone, three enemies, the crate, the exit with its pan, move
        // and scene, a trigger group, and the exit used on later visits.
        level(0, new short[][] {
            actor(0, 4, -1, 96, 560),
            actor(1, 4, 0, 200, 520),
            zone(4, 1, 0, -1, 300, 440, 340, 600),
            actor(2, 0, -1, 520, 520),
            actor(2, 0, -1, 560, 300),
            actor(3, 0, -1, 150, 150),
            actor(7, 4, -1, 400, 200),
            zone(4, 2, 2, -1, 560, 40, 620, 120),
            entry(6, 2, -1, 0, -1, 40, 40, 40, 40, 41, 41, 8),
            zone(5, 3, -1, 8, 40, 40, 100, 100),
            zone(4, 4, 3, -1, 560, 40, 620, 120),
        }, new byte[][][] {{{0, 1, 2, 0, 20, 0, 0, 0}}}, new short[] {40}, new short[][] {{1}});
        // Scripts are numbered by position to match level 0's script column: 0 for the elder, 1
        // for the question zone, 2 and 4 for the two zones on 560,40 to 620,120, 3 for the group
        // trigger. The condition column uses blocks 0, 2 and 3. In script 2, 400,200 is the
        // crate's position and 590,80 lies inside that zone. Only text 0 has a sign array, of 15
        // shorts.
        scripts(0, new byte[][][] {
            {cmd(0, 0, 1, 0, 0, 0), cmd(4, 0, 1)},
            {cmd(1, 0), cmd(3, 0, 1), cmd(2, 1, 1), cmd(0, 1, -1, 0, -1, 1)},
            {cmd(0, 0, 1, 1, 1, 2), cmd(6, 400, 200, 1280), cmd(8, 0, -1, 30), cmd(9, 17), cmd(7, 6, 460, 200), cmd(9, 4),
                cmd(6, 590, 80, 1280), cmd(8, 0, -1, 30), cmd(9, 17), cmd(10, 0, 1), cmd(3, 1, 1), cmd(11, 1, 96, 560, 3, 0)},
            {cmd(3, 7, 1), cmd(0, 1, -1, 0, -1, 3)},
            {cmd(11, 1, 96, 560, 3, 0)},
        }, new byte[][][] {{{0, 0, 0}}, {{2, 0, 0}}, {{0, 1, 0}}, {{0, 1, 1}}}, new String[] {
            "\u8fdc\u9053\u800c\u6765\u7684\u9a91\u58eb\uff0c\u53db\u519b\u5360\u636e\u4e86\u5317\u8fb9\u7684\u9057\u8ff9\uff0c\u6751\u5b50\u91cc\u5df2\u7ecf\u6ca1\u6709\u80fd\u6253\u4ed7\u7684\u4eba\u4e86\u3002"
                + "\u8bf7\u5c0f\u5fc3\u90a3\u4e9b\u58eb\u5175\u548c\u730e\u72ac\uff0c\u5b83\u4eec\u4f1a\u4e3b\u52a8\u653b\u51fb\u4f60\u3002",
            "\u592a\u597d\u4e86\uff01\u6751\u5b50\u5c31\u62dc\u6258\u4f60\u4e86\u3002",
            "\u51fa\u53e3\u5c31\u5728\u524d\u9762\u3002\u5148\u8ba9\u6211\u628a\u8def\u4e0a\u7684\u7bb1\u5b50\u632a\u5f00\u3002",
            "\u8fd9\u91cc\u662f\u4e00\u5904\u8865\u7ed9\u70b9\u3002"}, new short[][] {{0, 1, 2, 4, 2, 1, 8, 3, 0, 20, 0, 0, 40, 0, 0}, {}, {}, {}});

        // Map 1: the way back to map 0, two enemies, and the way on to the timed map 12; that
        // script goes on there with map 12's text 1.
        level(1, new short[][] {
            actor(0, 4, -1, 96, 560),
            zone(4, 0, -1, -1, 40, 40, 100, 100),
            zone(4, 1, -1, -1, 560, 40, 620, 120),
            actor(2, 0, -1, 400, 450),
            actor(3, 0, -1, 300, 200),
        }, new byte[0][][], new short[0], new short[0][]);
        // Both zones use condition -1, so map 1 needs no condition blocks, and with no texts the
        // loop in scripts() writes only a zero count.
        scripts(1, new byte[][][] {
            {cmd(11, 0, 480, 100, 1, 0)},
            {cmd(4, 0, 2), cmd(11, 12, 96, 560, 3, 1), cmd(0, 1, -1, 0, -1, 1)},
        }, new byte[0][][], new String[0], new short[0][]);

        // Map 12: enemies and the end zone with the kill tally and the credits.
        level(12, new short[][] {
            actor(0, 4, -1, 96, 560),
            actor(2, 0, -1, 300, 500),
            actor(3, 0, -1, 500, 400),
            actor(2, 0, -1, 300, 150),
            zone(4, 0, -1, -1, 560, 40, 620, 120),
        }, new byte[0][][], new short[0], new short[0][]);
        // One script, used by the end zone; the two texts pair with sign arrays of 0 and 3 shorts.
        scripts(12, new byte[][][] {
            {cmd(5), cmd(0, 1, -1, 0, -1, 0), cmd(12)},
        }, new byte[0][][], new String[] {"\u4efb\u52a1\u5b8c\u6210\uff01", "\u9650\u65f6\u4efb\u52a1\uff1a\u5728\u65f6\u95f4\u8017\u5c3d\u524d\u8d76\u5230\u53f3\u4e0a\u89d2\u7684\u7ec8\u70b9\uff01"},
            new short[][] {{}, {0, 2, 2}});

        for (int m : new int[] {0, 1, 12}) {
            int[] colors = m == 12 ? new int[] {0x503030, 0x583838} : m == 1 ? new int[] {0x304830, 0x385038} : new int[] {0x404040, 0x484848};
            BufferedImage img = new BufferedImage(256, 32, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            // Eight 32-pixel tiles: 0 to 3 alternate the map's pair, 4 to 7 step down from
            // 0x909090 by 0x101010, so the wall tiles 4 and 5 are 0x909090 and 0x808080. No
            // channel drops below 0x60, so the subtraction never borrows across channels.
            for (int i = 0; i < 8; i++) { g.setColor(new Color(i < 4 ? colors[i % 2] : 0x909090 - (i - 4) * 0x101010)); g.fillRect(i * 32, 0, 32, 32); }
            ImageIO.write(img, "png", new File(RES + "img/tiles" + m + ".png"));
        }
        Object[][] blanks = {
            {"logo_1", 200, 100, 0xe0e0e0}, {"logo_2", 200, 100, 0xd0d0d0}, {"logo_3", 200, 100, 0xc0c0c0},
            {"1", 120, 24, 0x806020}, {"2", 120, 24, 0x806020}, {"3", 120, 24, 0x806020}, {"4", 120, 24, 0x806020}, {"5", 120, 24, 0x806020},
            {"BackGround", 360, 360, 0x101828}, {"Marrow", 12, 16, 0xffd000}, {"BGBlock", 100, 60, 0x304060}, {"BGB1", 80, 60, 0x283850},
            {"BGB2", 80, 60, 0x283850}, {"LD1", 16, 16, 0xff8000}, {"LD2", 16, 16, 0xffa000}, {"s1", 16, 16, 0x606060}, {"s2", 16, 16, 0x606060},
            {"hint1", 300, 150, 0x202830}, {"hint2", 300, 150, 0x202830}, {"hint4", 300, 150, 0x202830}, {"LB", 100, 12, 0x404040},
            {"UI1", 360, 44, 0x202020}, {"SelectBox", 28, 28, 0xffff00}, {"Weapons1", 120, 24, 0x707070}, {"Weapons2", 120, 24, 0xc0c0c0},
            {"BulletCount", 16, 16, 0x808080}, {"LNumbers", 100, 12, 0x808080}, {"danger", 84, 60, 0xff0000}, {"pause", 100, 60, 0x404040},
            {"face", 56, 48, 0x3060ff}, {"money", 16, 16, 0xffd000}, {"suzi", 80, 12, 0xffffff}, {"fengshu", 30, 16, 0x808080},
            {"border", 8, 8, 0xa0a0a0}, {"L_edge", 8, 8, 0x808080}, {"T_edge", 8, 8, 0x808080}, {"arrow", 8, 12, 0xffd000},
            {"num1", 80, 12, 0xffffff}, {"num2", 80, 12, 0xffffff}, {"HP", 128, 8, 0xff3030}, {"MP", 12, 12, 0x3060ff},
            {"UIshuxing", 360, 360, 0xd0d0c0}, {"story2", 360, 120, 0x302020}};
        for (Object[] b : blanks) png((String) b[0], (Integer) b[1], (Integer) b[2], (Integer) b[3]);
    }
}
