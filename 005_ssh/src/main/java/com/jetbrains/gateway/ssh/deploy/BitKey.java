package com.jetbrains.gateway.ssh.deploy;

import java.util.ArrayList;
import java.util.Vector;

public class BitKey implements DeployTask {

  private long bits;
  private int[] shifts;
  private static long[] bitMasks;
  private DeployTask next;
  private long salt;
  private long[] masks;
  private static ArrayList entries;
  static int[] shiftTable;
  private static Vector legacyList;
  private static Object lock;
  private static int rebuildInterval;
  private static int depth;
  private static int limit;
  private static int maxDepth;

  public static Object getLock() {
    return lock;
  }

  public static DeployTask combine(long a, long b, Object keep) {
    DeployTables.setReady(a > 0);
    DeployTask result = DeployTables.resolve(create(a), create(b));
    if (keep != null) {
      legacyList.add(keep);
    }
    return result;
  }

  private static DeployTask create(long value) {
    return new BitKey(value);
  }

  private BitKey(long k) {
    this.bits = k;
    this.shifts = shiftTable;
    this.masks = bitMasks;
  }

  @Override
  public int hashCode() {
    // Hash and equality look at different widths: hashCode uses bits 0..7, equals bits 0..55, so
    // equal keys also have equal hashes.
    long part = leadingBits(8);
    return (int) part;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o instanceof BitKey) {
      long mine = leadingBits(56);
      long theirs = ((BitKey) o).leadingBits(56);
      return mine == theirs;
    }
    return false;
  }

  @Override
  public void link(DeployTask other) {
    // A task never links to itself; otherwise the new task is appended at the end of the chain.
    if (this == other) return;
    if (next == null) {
      this.next = other;
    } else {
      this.next.link(other);
    }
  }

  @Override
  public long update(long m) {
    long part = bitRange(8, 55);
    long diff = m ^ salt;
    this.bits = this.bits ^ diff;
    if (next != null) next.update(m);
    return part;
  }

  @Override
  public void setSalt(long s) {
    this.salt = s;
  }

  private long bitRange(int start, int end) {
    return extractBits(this.bits, start, end, this.shifts, this.masks);
  }

  // Moves each bit of v by its entry in st, then returns bits a..b of the result.
  private static long extractBits(long v, int a, int b, int[] st, long[] mk) {
    long sum = 0;
    for (int i = 0, n = st.length; i < n; i++) {
      // Each bit i of v is tested alone through bitMasks[i]; a zero bit adds nothing, so only set
      // bits are moved and OR-ed in.
      long tmp = v & bitMasks[i];
      int val = st[i];
      if (tmp != 0) {
        if (val > 0) {
          tmp = tmp >>> val;
        } else if (val < 0) {
          // A negative entry shifts left by its magnitude: ~val + 1 is -val, so -48 becomes a left
          // shift of 48.
          tmp = tmp << (~val + 1);
        }
        sum |= tmp;
      }
    }
    long res = sum;
    // Keeping bits a..b takes two shifts: left by 63 - b to drop the bits above b, then unsigned
    // right by a + 63 - b to drop the bits below a. For a = 8, b = 55 that is left 8, then right
    // 16.
    int left = 64 - 1 - b;
    if (left > 0) {
      res <<= left;
    }
    // When a is 0 and b is 63 both shifts are zero and the permuted value is returned whole.
    int right = a + 64 - 1 - b;
    if (right > 0) {
      res >>>= right;
    }
    
    return res;
  }

  @Override
  public boolean lessOrEqual(DeployTask o) {
    if (this == o) return true;
    if (o instanceof BitKey) {
      // Ordering uses only bits 56..63; any object that is not a BitKey counts as greater or
      // equal.
      long result = bitRange(56, 63) - ((BitKey) o).bitRange(56, 63);
      return result <= 0;
    }
    return true;
  }

  private static void sortKeys() {
    mergeSort(0, entries.size() - 1, entries, new ArrayList(entries), 0);
  }

  private static void mergeSort(int a, int b, ArrayList org, ArrayList copy, int n) {
    if (a < b) {
      int mid = a + (b - a) / 2;
      n++;
      // Past maxDepth levels the halves are not sorted further, and merge then works on unsorted
      // runs, so the order is only partial for very long lists.
      if (n < maxDepth) {
        mergeSort(a, mid, org, copy, n);
        mergeSort(mid + 1, b, org, copy, n);
      }
      merge(a, mid, b, org, copy);
    }
  }

  private static void merge(int a, int mid, int b, ArrayList org, ArrayList copy) {
    int i = a;
    int j = mid + 1;
    for (int k = a; k <= b; k++) {
      copy.set(k, org.get(k));
    }
    while (i <= mid && j <= b) {
      // Ties take the left element first, which keeps the sort stable.
      DeployTask elem = ((DeployTask) copy.get(i)).lessOrEqual((DeployTask) copy.get(j))
          ? (DeployTask) copy.get(i++)
          : (DeployTask) copy.get(j++);
      org.set(a, elem);
      a++;
    }
    // Leftover items from the right half are already in place in org, so only the left half needs
    // copying back.
    while (i <= mid) {
      org.set(a, copy.get(i++));
      a++;
    }
  }

  public int[] getShifts() {
    return this.shifts;
  }

  static {
    depth = 51;
    rebuildInterval = 128;
    maxDepth = 17;
    bitMasks = new long[64];
    long mask = 1;
    for (int i = 0; i < 64; i++) {
      bitMasks[i] = mask;
      mask <<= 1;
    }
    lock = new Object();
    legacyList = new Vector();
    entries = new ArrayList();
    initTables();
    // limit is taken before sorting, so every entry made by initTables counts as reusable in
    // findOrCreate.
    limit = entries.size();
    sortKeys();
  }

  private long leadingBits(int end) {
    return bitRange(0, end - 1);
  }

  static DeployTask findOrCreate(long l) {
    // The top bits, depth through 63, of the permuted value choose a slot; indexes below limit
    // reuse the key built for that slot.
    int idx = (int) extractBits(l, depth, 63, shiftTable, bitMasks);
    if (idx < limit) {
      return (DeployTask) entries.get(idx);
    }

    // Every rebuildInterval entries shiftTable is replaced by a copy, so keys made before keep the
    // array they captured and later keys get a separate one.
    if (entries.size() % rebuildInterval == 0) {
      shiftTable = (int[]) shiftTable.clone();
    }

    BitKey key = new BitKey(l);
    entries.add(key);
    return key;
  }

  static void refresh(DeployTables holder) {
    limit = entries.size();
    sortKeys();
    holder.reset();
  }

  static void initShifts(DeployTables holder) {
    sortKeys();
    shiftTable = new int[64];
    shiftTable[0] = -48;
    shiftTable[1] = -26;
    shiftTable[2] = -22;
    shiftTable[3] = -1;
    shiftTable[4] = 1;
    shiftTable[5] = -10;
    shiftTable[6] = -46;
    shiftTable[7] = -12;
    shiftTable[8] = -48;
    shiftTable[9] = -27;
    shiftTable[10] = -10;
    shiftTable[11] = -31;
    shiftTable[12] = -31;
    shiftTable[13] = -47;
    shiftTable[14] = -16;
    shiftTable[15] = 10;
    shiftTable[16] = -42;
    shiftTable[17] = -23;
    shiftTable[18] = -20;
    shiftTable[19] = 12;
    shiftTable[20] = 10;
    shiftTable[21] = -36;
    shiftTable[22] = -19;
    shiftTable[23] = -8;
    shiftTable[24] = 22;
    shiftTable[25] = -10;
    shiftTable[26] = -20;
    shiftTable[27] = 26;
    shiftTable[28] = -25;
    shiftTable[29] = -4;
    shiftTable[30] = 16;
    shiftTable[31] = 8;
    shiftTable[32] = -23;
    shiftTable[33] = 4;
    shiftTable[34] = -13;
    shiftTable[35] = 10;
    shiftTable[36] = 27;
    shiftTable[37] = -14;
    shiftTable[38] = 20;
    shiftTable[39] = -24;
    shiftTable[40] = 23;
    shiftTable[41] = 19;
    shiftTable[42] = 31;
    shiftTable[43] = 31;
    shiftTable[44] = -5;
    shiftTable[45] = -17;
    shiftTable[46] = 20;
    shiftTable[47] = 13;
    shiftTable[48] = 48;
    shiftTable[49] = 5;
    shiftTable[50] = -4;
    shiftTable[51] = 14;
    shiftTable[52] = 46;
    shiftTable[53] = 25;
    shiftTable[54] = 4;
    shiftTable[55] = 23;
    shiftTable[56] = 48;
    shiftTable[57] = 36;
    shiftTable[58] = 42;
    shiftTable[59] = -2;
    shiftTable[60] = 47;
    shiftTable[61] = 2;
    shiftTable[62] = 17;
    shiftTable[63] = 24;
    holder.init();
  }
}
