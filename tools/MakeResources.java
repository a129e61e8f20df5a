/*
 * Builds the game's binary resources from text sources: main takes the source and output folders
 * and reads font.txt into glyph bitmaps first, because the font strips, icons and text checks all
 * use them. It then writes the font strips, image packs, MIDI and tone data, string tables and
 * number files. Images are drawn into BufferedImages and stored as length-prefixed RGBA PNGs
 * assembled by hand, and every output goes through open. The font and art maps are the shared
 * state: art holds the '!'-prefixed glyphs, and font the printable characters in file order, which
 * is also their order in the strips.
 */
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

/** Writes every resource of the game (images, fonts, sounds, texts, data) from the plain sources in src/res. */
public class MakeResources {
  /**
   * main sets these, and every reader and writer resolves names against them, so main must run
   * first.
   */
  static File src, out;
  /**
   * font is a LinkedHashMap so iteration follows file order, which fonts() relies on for both the
   * character string and the strip layout; art is only looked up by key.
   */
  static Map<Character, int[]> font = new LinkedHashMap<>(), art = new HashMap<>();
  /**
   * WHITE = -1 is 0xFFFFFFFF, opaque white.
   */
  static final int RED = 0xFFD00000, BLACK = 0xFF000000, WHITE = -1;
  static final int[] R9 = {0, 1, 2, 3, 4, 5, 6, 7, 8};

  public static void main(String[] a) throws Exception
  {
    // Headless mode lets BufferedImage work without a display.
    System.setProperty("java.awt.headless", "true");
    src = new File(a[0]);
    out = new File(a[1]);
    readFont();
    fonts();
    images();
    sounds();
    texts();
    numbers();
  }

  static List<String> lines(String n) throws IOException
  {
    return Files.readAllLines(new File(src, n).toPath());
  }

  static DataOutputStream open(String n) throws IOException
  {
    File f = new File(out, n);
    // Creates the language subfolders such as english/ before the first write into them.
    f.getParentFile().mkdirs();
    return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
  }

  // a glyph is int[10]: width, then 9 rows as bit masks (bit x = column x)
  static void readFont() throws IOException
  {
    for (String l : lines("font.txt")) {
      // A font line is "c rows..." and an art line is "!c rows...": for "!h #.# ..." h is true,
      // the key is 'h', and tokens start at index 3.
      boolean h = l.length() > 2 && l.charAt(0) == '!' && l.charAt(2) == ' ';
      if (!h && (l.length() < 3 || l.charAt(1) != ' ')) {
        continue;
      }
      String[] t = l.substring(h ? 3 : 2).split(" ");
      int[] g = new int[10];
      // A token of '#' and '.' is a row: "#.#" sets bits 0 and 2, giving 5, and the width is the
      // longest row. More than 9 rows overruns g.
      if (t[0].matches("[#.]+")) {
        for (int y = 0; y < t.length; y++) {
          g[0] = Math.max(g[0], t[y].length());
          for (int x = 0; x < t[y].length(); x++) {
            if (t[y].charAt(x) == '#') {
              g[y + 1] |= 1 << x;
            }
          }
        }
      } else {
        // Any other token is "base accent": the base glyph, which must be defined on an earlier
        // line, is copied and the accent is laid over it; glyph() prefers art.
        char b = t[0].charAt(0);
        int[] s = font.get(b), m = glyph(t[0].charAt(1));
        g = s.clone();
        // Ink in the accent's rows 0 or 1 marks it as an accent above.
        if ((m[1] | m[2]) != 0) {
          // accent above: clear rows 0-1; a capital drops its rows 1 and 5 to make room
          g[1] = g[2] = 0;
          if (Character.isUpperCase(b)) {
            g[3] = s[1];
            g[4] = s[3];
            g[5] = s[4];
            g[6] = s[5];
            g[7] = s[7];
          }
        }
        for (int y = 1; y < 10; y++) {
          // Centres the accent: a base of width 5 and an accent of width 3 shift it by (5 - 3) / 2
          // = 1 column.
          g[y] |= m[y] << (s[0] - m[0]) / 2;
        }
      }
      (h ? art : font).put(l.charAt(h ? 1 : 0), g);
    }
  }

  static int[] glyph(char c)
  {
    // An art glyph wins over a font glyph for the same character.
    return art.getOrDefault(c, font.get(c));
  }

  // paints glyph rows[0..] at (x, y) in colour c, bold = 1 adds a 1 px right shift, s = 1 a black shadow lower right
  static void paint(BufferedImage b, int[] g, int x, int y, int c, int[] rows, int bold, int s)
  {
    // s counts down, so the shadow pass (s = 1) is drawn first and the colour pass at s = 0 covers
    // it.
    for (; s >= 0; s--) {
      for (int r = 0; r < rows.length; r++) {
        int m = g[rows[r] + 1];
        // Bold ORs in a copy shifted one pixel right; only bits 0 to 15 are drawn.
        m |= m << bold;
        for (int i = 0; i < 16; i++) {
          if ((m >> i & 1) != 0) {
            b.setRGB(x + i + s, y + r + s, s > 0 ? BLACK : c);
          }
        }
      }
    }
  }

  // f0: 9 glyph rows + shadow; f1: bold, rows 1 and 5 doubled, + shadow
  static void fonts() throws IOException
  {
    // The characters in map order are written first, so a reader can map a character to its cell
    // index.
    String cs = "";
    for (char c : font.keySet()) {
      cs += c;
    }
    for (int f = 0; f < 2; f++) {
      int[] rows = f == 0 ? R9 : new int[] {0, 1, 1, 2, 3, 4, 5, 5, 6, 7, 8};
      int w = 0, x = 0;
      for (int[] g : font.values()) {
        // Each cell is the glyph width plus the bold pixel plus one column for the shadow: width 5
        // gives 6 px in f0 and 7 px in f1.
        w += g[0] + f + 1;
      }
      // One extra row holds the shadow; type 2 is TYPE_INT_ARGB.
      BufferedImage b = new BufferedImage(w, rows.length + 1, 2);
      DataOutputStream d = open("f" + f);
      d.writeUTF(cs);
      d.writeByte(rows.length + 1);
      for (int[] g : font.values()) {
        d.writeByte(g[0] + f + 1);
        paint(b, g, x, 0, WHITE, rows, f, 1);
        x += g[0] + f + 1;
      }
      put(d, b);
      d.close();
    }
  }

  // fill c with a 1 px border e
  static BufferedImage box(int w, int h, int c, int e)
  {
    BufferedImage b = new BufferedImage(w, h, 2);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // x % (w - 1) is 0 only on the first and last columns, and y % (h - 1) on the first and
        // last rows, so the product is 0 just on the border; in a 3×3 box only (1, 1) gets c.
        // Width and height must be at least 2.
        b.setRGB(x, y, x % (w - 1) * (y % (h - 1)) == 0 ? e : c);
      }
    }
    return b;
  }

  static BufferedImage icon(int w, int h, int[] g, int c, int s)
  {
    BufferedImage b = new BufferedImage(w, h, 2);
    int n = 9;
    // Finds the last inked row, so the glyph is centred on its inked height.
    while (g[n] == 0) {
      n--;
    }
    paint(b, g, (w - g[0]) / 2, (h - n) / 2, c, R9, 0, s);
    return b;
  }

  // triangle pointing k: 0 left, 1 right, 2 up, 3 down
  static BufferedImage tri(int w, int h, int k)
  {
    BufferedImage b = new BufferedImage(w, h, 2);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // u runs along the pointing axis and v is the offset across it from the centre. For k 0
        // and 2 the allowed |v| grows from the tip at u = 0; for k 1 and 3 it shrinks toward the
        // far edge. In tri(5, 9, 0), column 0 fills only y = 4, and column 4 fills all 9 rows.
        int u = k < 2 ? x : y, v = k < 2 ? y - h / 2 : x - w / 2;
        if (Math.abs(v) <= (k % 2 == 0 ? u : (k < 2 ? w : h) - 1 - u)) {
          b.setRGB(x, y, WHITE);
        }
      }
    }
    return b;
  }

  static void put(DataOutputStream d, BufferedImage b) throws IOException
  {
    byte[] p = png(b, false);
    d.writeInt(p.length);
    d.write(p);
  }

  // RGBA PNG; stored = one uncompressed deflate block (the layout PokerGame.rebuildPng rewrites)
  static byte[] png(BufferedImage b, boolean stored) throws IOException
  {
    int w = b.getWidth(), h = b.getHeight();
    ByteArrayOutputStream r = new ByteArrayOutputStream();
    for (int y = 0; y < h; y++) {
      // Each scanline starts with filter type 0 (none), then R, G, B, A for each pixel; write
      // keeps only the low 8 bits.
      r.write(0);
      for (int x = 0; x < w; x++) {
        int c = b.getRGB(x, y);
        r.write(c >> 16);
        r.write(c >> 8);
        r.write(c);
        r.write(c >>> 24);
      }
    }
    byte[] p = r.toByteArray();
    r.reset();
    DataOutputStream z = new DataOutputStream(r);
    if (stored) {
      int n = p.length;
      Adler32 a = new Adler32();
      a.update(p);
      // This is a zlib header, then one final stored block (byte 1: BFINAL set, type 00) with LEN
      // little-endian and NLEN its complement. A stored block holds at most 65535 bytes; the one
      // use, 24×30, needs 30 × (1 + 96) = 2910.
      z.write(new byte[] {0x78, (byte) 0xDA, 1, (byte) n, (byte) (n >> 8), (byte) ~n, (byte) (~n >> 8)});
      z.write(p);
      // The Adler-32 of the raw data ends the zlib stream, big-endian.
      z.writeInt((int) a.getValue());
    } else {
      DeflaterOutputStream o = new DeflaterOutputStream(r, new Deflater(9));
      o.write(p);
      o.finish();
    }
    // The compressed data is taken out and r is reused, so the PNG is written through z into the
    // same buffer.
    p = r.toByteArray();
    r.reset();
    z.writeLong(0x89504E470D0A1A0AL);
    // IHDR holds width, height, bit depth 8 and colour type 6 (RGBA); compression, filter and
    // interlace stay 0.
    chunk(z, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 6).array());
    chunk(z, "IDAT", p);
    chunk(z, "IEND", new byte[0]);
    return r.toByteArray();
  }

  static void chunk(DataOutputStream z, String t, byte[] b) throws IOException
  {
    CRC32 c = new CRC32();
    // As PNG requires, the CRC covers the chunk type and data but not the length.
    c.update(t.getBytes());
    c.update(b);
    z.writeInt(b.length);
    z.writeBytes(t);
    z.write(b);
    z.writeInt((int) c.getValue());
  }

  static void images() throws IOException
  {
    int[] metal = {0xFFCD7F32, 0xFFC0C0C0, 0xFFFFD700, 0xFFB9F2FF}, chip = {0xFFC02020, 0xFF2040C0, 0xFF20A040, 0xFF202020};
    // Each pack is read by position, so the order of the puts, and of the single bytes written
    // between groups, must stay as it is.
    DataOutputStream d = open("g0");
    put(d, box(120, 60, 0xFF0B6623, 0xFFFFD700));
    put(d, box(176, 120, 0xFF08401A, 0xFF08401A));
    put(d, box(176, 220, 0xFF0B6623, 0xFFFFD700));
    d.close();
    d = open("g1");
    put(d, box(176, 220, 0xFF101828, 0xFF101828));
    d.writeByte(1);
    put(d, box(683, 220, 0xFF0B6623, 0xFF5A3A1A));
    d.writeByte(2);
    put(d, box(22, 32, WHITE, 0xFF808080));
    put(d, box(22, 32, 0xFFFFFF99, 0xFF808080));
    d.writeByte(4);
    for (int i = 0; i < 4; i++) {
      put(d, icon(7, 7, art.get("hdcs".charAt(i)), i < 2 ? RED : BLACK, 0));
    }
    put(d, box(176, 40, 0x60FFFFFF, 0x60FFFFFF));
    put(d, box(176, 40, 0x80000000, 0x80000000));
    // The 26-wide box cropped to 24 keeps only the left border; this one is stored uncompressed
    // for rebuildPng.
    byte[] f = png(box(26, 30, 0xFF203050, 0xFFC0C0C0).getSubimage(0, 0, 24, 30), true);
    d.writeInt(f.length);
    d.write(f);
    // Cropping columns 3 to 26 of a 30-wide box leaves the top and bottom borders but neither
    // side.
    put(d, box(30, 30, 0xFF203050, 0xFFC0C0C0).getSubimage(3, 0, 24, 30));
    put(d, box(40, 20, 0xFF0E7A2B, 0xFFFFD700));
    for (int i = 0; i < 7; i++) {
      put(d, i < 4 ? box(20, 24, metal[i], BLACK) : box(12, 12, metal[i - 4], BLACK));
    }
    put(d, box(12, 12, 0xFF404040, 0xFF808080));
    put(d, box(22, 32, 0xFF2040A0, WHITE));
    put(d, box(10, 10, 0xFF808080, 0xFF808080));
    put(d, box(26, 36, 0xFF2040A0, WHITE));
    put(d, box(10, 10, 0xFFFFD700, BLACK));
    put(d, box(176, 14, 0xFF8B0000, 0xFFFFD700));
    put(d, box(176, 20, 0xFF101828, 0xFFFFD700));
    put(d, tri(5, 9, 0));
    put(d, tri(5, 9, 1));
    put(d, tri(9, 5, 2));
    put(d, tri(9, 5, 3));
    d.writeByte(4);
    for (int i = 0; i < 12; i++) {
      put(d, i < 4 ? box(12, 12, chip[i], WHITE) : box(8, 8, i < 8 ? 0xFF203050 : 0xFF4060A0, 0xFFC0C0C0));
    }
    BufferedImage m = icon(10, 10, font.get('D'), BLACK, 0);
    for (int i = 0; i < 100; i++) {
      int x = i % 10, y = i / 10;
      // (2x - 9)² + (2y - 9)² <= 100 is a circle of radius 5 around (4.5, 4.5); corner (0, 0)
      // gives 162 and stays transparent. Only pixels the glyph left empty turn white.
      if ((2 * x - 9) * (2 * x - 9) + (2 * y - 9) * (2 * y - 9) <= 100 && m.getRGB(x, y) == 0) {
        m.setRGB(x, y, WHITE);
      }
    }
    put(d, m);
    for (int i = 0; i < 3; i++) {
      put(d, icon(12, 10, art.get("obx".charAt(i)), WHITE, 1));
    }
    d.close();
    d = open("g2");
    put(d, box(176, 40, 0xFF101828, 0xFFFFD700));
    for (int i = 0; i < 4; i++) {
      put(d, box(16, 16, chip[i], WHITE));
    }
    for (int i = 0; i < 26; i++) {
      // Makes 26 rank icons: the first 13 red, the next 13 black.
      put(d, icon(7, 9, glyph("23456789TJQKA".charAt(i % 13)), i < 13 ? RED : BLACK, 0));
    }
    d.close();
  }

  static void vlq(OutputStream o, int v) throws IOException
  {
    // Builds the MIDI variable-length bytes in b with the low 7 bits last and the earlier bytes
    // flagged 128, then writes from the low byte. For v = 200, b becomes 0x4881, written as 0x81
    // 0x48.
    int b = v & 127;
    while ((v >>= 7) > 0) {
      b = b << 8 | 128 | v & 127;
    }
    for (;; b >>= 8) {
      o.write(b);
      if ((b & 128) == 0) {
        break;
      }
    }
  }

  // each line: ms per step, then pitch:steps (0 = rest); 24 ticks a step, a step is a quarter note
  static void sounds() throws IOException
  {
    List<String> s = new ArrayList<>();
    for (String l : lines("sounds.txt")) {
      if (!l.isBlank() && !l.startsWith("#")) {
        s.add(l.trim());
      }
    }
    DataOutputStream m = open("sm.dat"), n = open("sn.dat");
    m.writeInt(s.size());
    n.writeInt(s.size());
    for (String l : s) {
      String[] t = l.split("\\s+");
      // us is microseconds per quarter note; with 24 ticks a quarter, one step lasts ms. q gathers
      // rest ticks before the next note, f takes the first note's pitch, and all counts every
      // tick.
      int ms = Integer.parseInt(t[0]), us = ms * 1000, q = 0, f = 0, all = 0;
      ByteArrayOutputStream e = new ByteArrayOutputStream();
      // This is a tempo meta event (FF 51 03) at delta 0, carrying us in 3 bytes.
      e.write(new byte[] {0, (byte) 0xFF, 0x51, 3, (byte) (us >> 16), (byte) (us >> 8), (byte) us});
      for (int i = 1; i < t.length; i++) {
        String[] p = t[i].split(":");
        int k = Integer.parseInt(p[0]), st = Integer.parseInt(p[1]) * 24;
        all += st;
        if (k == 0) {
          q += st;
          continue;
        }
        if (f == 0) {
          // Equal temperament from MIDI note 69 at 440 Hz: k = 81 gives 880. Only the first
          // sounding note sets f.
          f = (int) Math.round(440 * Math.pow(2, (k - 69) / 12.0));
        }
        // Each note is on at velocity 100 after the rest q, then off st ticks later, so notes
        // never overlap.
        vlq(e, q);
        e.write(new byte[] {(byte) 0x90, (byte) k, 100});
        vlq(e, st);
        e.write(new byte[] {(byte) 0x80, (byte) k, 0});
        q = 0;
      }
      // A trailing rest becomes the delta before the end-of-track event.
      vlq(e, q);
      e.write(new byte[] {(byte) 0xFF, 0x2F, 0});
      // The 22 bytes are the 14-byte MThd chunk plus the 8-byte MTrk header.
      m.writeInt(22 + e.size());
      m.writeInt(0x4D546864);
      m.writeInt(6);
      // This sets format 0, one track and 24 ticks per quarter.
      m.writeShort(0);
      m.writeShort(1);
      m.writeShort(24);
      m.writeInt(0x4D54726B);
      m.writeInt(e.size());
      e.writeTo(m);
      // sn.dat gets the first pitch in Hz (0 if every step rests) and the length in ms: "100 60:2
      // 0:1" gives 72 ticks, so 3 steps × 100 = 300.
      n.writeInt(f);
      n.writeInt(all / 24 * ms);
    }
    m.close();
    n.close();
  }

  static void check(String where, String s)
  {
    for (char c : s.toCharArray()) {
      // Exits at the first character with no glyph, so every written text must be drawable.
      if (!font.containsKey(c)) {
        System.err.println(where + ": char '" + c + "' (U+" + Integer.toHexString(c) + ") is not in the font");
        System.exit(1);
      }
    }
  }

  static void table(String n, String[] t) throws IOException
  {
    DataOutputStream d = open(n);
    d.writeInt(t.length);
    for (String s : t) {
      // A gap becomes an empty string, so every later string keeps its index.
      d.writeUTF(s == null ? "" : s);
    }
    d.close();
  }

  // lang/<language>*.txt: "H<n>=title" (menu id n), "<n>=text", "#" comment
  static void texts() throws IOException
  {
    List<String> names = new ArrayList<>();
    for (String l : lines("languages.txt")) {
      if (!l.isBlank()) {
        check("languages.txt", l);
        names.add(l);
      }
    }
    table("languages.dat", names.toArray(new String[0]));
    for (String l : new String[] {"english", "french", "italian", "german", "spanish"}) {
      TreeMap<Integer, String> w = new TreeMap<>();
      String[] hd = new String[32];
      File[] fs = new File(src, "lang").listFiles((f, s) -> s.startsWith(l) && s.endsWith(".txt"));
      if (fs == null || fs.length == 0) {
        System.err.println("warning: no src/res/lang/" + l + "*.txt");
        fs = new File[0];
      }
      // Files are sorted by path, so a later file overrides an earlier one's key.
      Arrays.sort(fs);
      for (File f : fs) {
        for (String s : Files.readAllLines(f.toPath())) {
          int e = s.indexOf('=');
          if (s.startsWith("#") || e < 0) {
            continue;
          }
          String k = s.substring(0, e), v = s.substring(e + 1);
          check(f.getName() + " index " + k, v);
          if (k.startsWith("H")) {
            // Header indices must be 0 to 31; titles never set are written as empty strings.
            hd[Integer.parseInt(k.substring(1))] = v;
          } else {
            w.put(Integer.parseInt(k), v);
          }
        }
      }
      // The table size is at least 377, otherwise the largest key plus one: keys up to 400 give
      // 401.
      String[] t = new String[Math.max(377, w.isEmpty() ? 0 : w.lastKey() + 1)];
      for (Map.Entry<Integer, String> x : w.entrySet()) {
        t[x.getKey()] = x.getValue();
      }
      table(l + "/text_header.dat", hd);
      table(l + "/text_white.dat", t);
    }
  }

  // pg0.txt, pd.txt: "i v ..." writeInt, "s v ..." writeShort, "b v ..." writeByte, "u text" writeUTF, "#" comment
  static void numbers() throws IOException
  {
    for (String n : new String[] {"pg0", "pd"}) {
      if (!new File(src, n + ".txt").exists()) {
        System.err.println("warning: no src/res/" + n + ".txt, /" + n + " not written");
        continue;
      }
      DataOutputStream d = open(n);
      for (String l : lines(n + ".txt")) {
        String s = l.trim();
        // An empty line counts as a comment.
        char k = s.isEmpty() ? '#' : s.charAt(0);
        if (k == 'u') {
          // Skips "u " before the text; a bare "u" writes an empty string.
          s = s.length() > 1 ? s.substring(2) : "";
          check(n + ".txt", s);
          d.writeUTF(s);
        } else if (k != '#') {
          // Each number after the kind letter is written in its width; writeShort and writeByte
          // keep only the low 16 or 8 bits.
          for (String v : s.substring(1).trim().split("\\s+")) {
            int x = Integer.parseInt(v);
            if (k == 'i') {
              d.writeInt(x);
            } else if (k == 's') {
              d.writeShort(x);
            } else if (k == 'b') {
              d.writeByte(x);
            } else {
              throw new IOException(n + ".txt: bad line " + l);
            }
          }
        }
      }
      d.close();
    }
  }
}
