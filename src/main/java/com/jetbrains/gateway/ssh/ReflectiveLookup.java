/*
 * Decrypts a table of encoded text with DES when the class initializes, then lazily turns each
 * table slot into a Class, Field or Method through reflection. The static initializer derives a
 * key from seed and decrypts packed chunks into encodedStrings. initTable then fills all 110 slots
 * of resolved, mostly with decryptString results. Each lookup goes through slotFor, which maps a
 * packed id to a slot and descrambles that slot's text into strings. resolveClass, getField and
 * getMethod parse that descriptor and replace the slot's String with the found object. The static
 * initializer must finish before any lookup, and callers share the resolved, strings and
 * decodedStrings arrays.
 */
package com.jetbrains.gateway.ssh;

import com.jetbrains.gateway.ssh.deploy.BitKey;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectiveLookup {
    /**
     * Descrambled descriptor per slot, parallel to resolved; a non-null entry tells slotFor the
     * slot is already done. initTable writes slots 4, 6, 10 and 14 directly.
     */
    private static final String[] strings;
    /**
     * Each slot holds either decrypted but still scrambled descriptor text, or a resolved Class,
     * Field or Method. A lookup that finds a String parses it and overwrites the slot with the
     * reflective object, so later calls return it at once.
     */
    private static final Object[] resolved;

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences without validation. Example: bytes 0xC3
     * 0xA9 give ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = 192 + 41 = 233, which is 'é'.
     */
    private static String decodeUtf8(byte b[]) {
        // Sized to the byte count because every decoded char consumes at least one byte; the
        // result is trimmed to d on return.
        char[] value = new char[b.length];
        int intval, s = 0, d = 0, len = b.length;
        while (s < len) {
            // Any byte below 192, including a stray continuation byte from 128 to 191, becomes one
            // char as it is.
            if ((intval = b[s++] & 0xFF) < 192) {
                value[d++] = (char) intval;
            } else if (intval < 224) {
                value[d++] = (char) (((intval & 0x1F) << 6)
                        | (b[s++] & 0x3F));
            } else if (s < len - 1) {
                value[d++] = (char) (((intval & 0xF) << 12) |
                        ((b[s++] & 0x3F) << 6) |
                        (b[s++] & 0x3F));
            }
        }
        return new String(value, 0, d);
    }

    /**
     * Ciphertext chunks from the static initializer, one per index. Each char holds one byte, so
     * an ISO-8859-1 round trip restores the bytes exactly.
     */
    private static final String[] encodedStrings;
    /**
     * Plaintext cache parallel to encodedStrings, filled on the first decryptString call for each
     * index.
     */
    private static final String[] decodedStrings;

    // Rethrows the original throwable unchanged, checked or not.
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // The cast to T is erased, so the throw escapes checked-exception rules. The
        // RuntimeException return type lets callers write throw rethrow(x), so the compiler treats
        // that branch as ending.
        throw (T) x;
    }

    /**
     * Maps a thread id (Long) to an Object[3] holding a Cipher, a DES SecretKeyFactory and the IV,
     * so each thread inits and runs its own Cipher.
     */
    private static final Map cipherByThread;

    /**
     * Computed once from two BitKey calls. The static initializer and initTable each XOR it with
     * their own constant to get their keys.
     */
    private static final long seed = BitKey.combine8(-7835724357974393753L, -5527254157769646611L, null).update(
            193184326186766L);

    /**
     * Two things come from key: its low 15 bits pick the table index, and all 64 bits form the DES
     * key for that entry. Example: index 5 with low key bits 0 gives 5 ^ 3195 = 3198.
     */
    private static String decryptString(int index, long key) {
        try {
            int decryptedIndex = index ^ (int) (key & 0x7FFF) ^ 3195;
            if (decodedStrings[decryptedIndex] == null) {
                Object[] arr;
                try {
                    // The cipher triple is created on the first call from each thread and reused
                    // after that.
                    Long tid = Long.valueOf(Thread.currentThread().getId());
                    arr = (Object[]) cipherByThread.get(tid);
                    if (arr == null) {
                        arr = new Object[3];
                        arr[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        arr[1] = SecretKeyFactory.getInstance("DES");
                        // Same eight-byte IV as the static initializer, so both paths decrypt CBC
                        // data in the same way.
                        arr[2] = new IvParameterSpec(new byte[8]);
                        cipherByThread.put(tid, arr);
                    }
                } catch (Exception e) {
                    // Setup failures, such as an unavailable algorithm, come out as a
                    // RuntimeException carrying the cause.
                    throw new RuntimeException("com/jetbrains/gateway/ssh/n", e);
                }

                // Splits key into big-endian bytes. Shifting left by 8*i drops the higher bytes,
                // and >>> 56 keeps the next one. Example: 0x0102030405060708 gives bytes 01
                // through 08.
                byte[] bk = new byte[8];
                bk[0] = (byte) (int) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    bk[i] = (byte) (int) ((key << i * 8) >>> 56);
                }

                DESKeySpec ks = new DESKeySpec(bk);
                SecretKey ky = ((SecretKeyFactory) arr[1]).generateSecret(ks);
                ((Cipher) arr[0]).init(Cipher.DECRYPT_MODE, ky, (IvParameterSpec) arr[2]);
                byte[] s = encodedStrings[decryptedIndex].getBytes("ISO-8859-1");
                // doFinal removes the PKCS5 padding. A wrong key usually fails the padding check
                // and throws, and that exception reaches the caller through the catch below.
                decodedStrings[decryptedIndex] = decodeUtf8(((Cipher) arr[0]).doFinal(s));
            }

            return decodedStrings[decryptedIndex];

        } catch (Throwable x) {
            // Any Throwable, including checked crypto exceptions, leaves unwrapped.
            throw rethrow(x);
        }
    }

    static {
        try {
            // Key for the packed chunks. initTable receives this value XORed with a different
            // constant.
            long key = seed ^ 0x6A8DCCDC6245L;
            cipherByThread = new HashMap(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Same big-endian byte layout as in decryptString.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) ((key << i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // Each packed chunk is prefixed by its length as a char, except the first one.
            String[] chunks = new String[110];
            // Shared by both unpacking loops, so the second pass appends after the first in the
            // 110-entry array.
            int count = 0;
            String packed = "";
            int packedLength = ""
                    .length();
            // The first chunk's length is this char's code unit, 48 for '0'. That is a multiple of
            // the 8-byte DES block, as CBC ciphertext must be.
            char chunkLength = '0';
            int pos = -1;
            // pos starts at -1 and is bumped before each read so it steps over a length char.
            // Trace: the first read covers 0 to 48, pos becomes 48, charAt(48) gives the next
            // length L, and the next read covers 49 to 49 + L.
            while (true) {
                pos++;
                chunks[count++] = decodeUtf8(cipher.doFinal(packed.substring(pos, pos + chunkLength)
                        .getBytes("ISO-8859-1"))).intern();
                // Ends once pos reaches or passes the end, so the last chunk has no length char
                // after it.
                if ((pos += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(pos);
            }
            String packed2 = "";
            int packedLength2 = ""
                    .length();
            // Same scheme as the first pass, with a first chunk of 80 chars ('P').
            char chunkLength2 = 'P';
            int pos2 = -1;
            while (true) {
                pos2++;
                chunks[count++] = decodeUtf8(cipher.doFinal(packed2.substring(pos2, pos2 + chunkLength2)
                        .getBytes("ISO-8859-1"))).intern();
                if ((pos2 += chunkLength2) >= packedLength2) {
                    break;
                }
                chunkLength2 = packed2.charAt(pos2);
            }
            // Published only after both passes succeed. decryptString indexes this array after
            // mixing its index with the key.
            encodedStrings = chunks;
            decodedStrings = new String[encodedStrings.length];

            // Initialize reflective call site table data
            resolved = new Object[110];
            strings = new String[resolved.length];

            // Must run after encodedStrings and decodedStrings are assigned, because initTable
            // calls decryptString.
            ReflectiveLookup.initTable(key ^ 0x4B95309A3C57L);

        } catch (Throwable x) {
            // A failure here aborts class initialization, so later uses of the class fail.
            throw rethrow(x);
        }
    }

    // Maps a packed id to its table slot and descrambles the slot's descriptor once.
    private static int slotFor(long seed, long id) {

        // The id is copied into bit 48 and up as well as the low bits, then mixed with seed. The
        // top 18 bits give the slot, so a valid id must map below 110 or the array access throws.
        // Example: xord = 5L << 46 gives slot 5.
        long xord = seed ^ ((id << 48) | id);
        int slot = (int) (xord >>> 46);

        // Slots that are already descrambled return at once, so each descriptor is descrambled
        // only once.
        if (strings[slot] != null) return slot;

        Object res = resolved[slot];
        // A slot holding a Class, Field or Method has nothing to descramble.
        if (!(res instanceof String)) return slot;

        // Bits 42 to 47 choose the delta from the table below. Value 63 has no case and keeps the
        // default of 11.
        int firstData = (int) ((xord >>> 42) & 0x3F);
        int delta = 11;
        switch (firstData) {
            case 0:
                delta = 41;
                break;
            case 1:
                delta = 23;
                break;
            case 2:
                delta = 4;
                break;
            case 3:
                delta = 21;
                break;
            case 4:
                delta = 54;
                break;
            case 5:
                delta = 13;
                break;
            case 6:
                delta = 16;
                break;
            case 7:
                delta = 34;
                break;
            case 8:
                delta = 56;
                break;
            case 9:
                delta = 37;
                break;
            case 10:
                delta = 45;
                break;
            case 11:
                delta = 10;
                break;
            case 12:
                delta = 43;
                break;
            case 13:
                delta = 7;
                break;
            case 14:
                delta = 62;
                break;
            case 15:
                delta = 26;
                break;
            case 16:
                delta = 17;
                break;
            case 17:
                delta = 18;
                break;
            case 18:
                delta = 29;
                break;
            case 19:
                delta = 48;
                break;
            case 20:
                delta = 24;
                break;
            case 21:
                delta = 6;
                break;
            case 22:
                delta = 22;
                break;
            case 23:
                delta = 33;
                break;
            case 24:
                delta = 5;
                break;
            case 25:
                delta = 27;
                break;
            case 26:
                delta = 28;
                break;
            case 27:
                delta = 55;
                break;
            case 28:
                delta = 42;
                break;
            case 29:
                delta = 12;
                break;
            case 30:
                delta = 0;
                break;
            case 31:
                delta = 8;
                break;
            case 32:
                delta = 25;
                break;
            case 33:
                delta = 2;
                break;
            case 34:
                delta = 9;
                break;
            case 35:
                delta = 57;
                break;
            case 36:
                delta = 32;
                break;
            case 37:
                delta = 58;
                break;
            case 38:
                delta = 39;
                break;
            case 39:
                delta = 63;
                break;
            case 40:
                delta = 61;
                break;
            case 41:
                delta = 38;
                break;
            case 42:
                delta = 50;
                break;
            case 43:
                delta = 40;
                break;
            case 44:
                delta = 31;
                break;
            case 45:
                delta = 14;
                break;
            case 46:
                delta = 46;
                break;
            case 47:
                delta = 30;
                break;
            case 48:
                delta = 47;
                break;
            case 49:
                delta = 59;
                break;
            case 50:
                delta = 19;
                break;
            case 51:
                delta = 36;
                break;
            case 52:
                delta = 52;
                break;
            case 53:
                delta = 51;
                break;
            case 54:
                delta = 15;
                break;
            case 55:
                delta = 49;
                break;
            case 56:
                delta = 1;
                break;
            case 57:
                delta = 35;
                break;
            case 58:
                delta = 44;
                break;
            case 59:
                delta = 53;
                break;
            case 60:
                delta = 60;
                break;
            case 61:
                delta = 20;
                break;
            case 62:
                delta = 3;
                break;
        }

        // Six 7-bit fields, taken from bits 35 to 41 down to bits 0 to 6, each reduced by delta
        // modulo 128. Example: a field of 5 with delta 11 gives -6 + 128 = 122.
        int deltas[] = new int[6];
        for (int i = 0; i < deltas.length; ++i) {
            int d = (int) ((xord >>> (7 * (5 - i))) & 0x7F) - delta;
            if (d < 0) d += 128;
            deltas[i] = d;

        }

        // XORs each char with the deltas in turn, cycling every six. A zero delta stops the loop
        // and leaves the remaining chars as they are. Example: 'a' (97) ^ 3 = 98, which is 'b'.
        char value[] = ((String) res).toCharArray();
        for (int i = 0; i < value.length; i++) {
            int d = deltas[i % deltas.length];
            if (d == 0) break;
            value[i] ^= d;
        }
        // Storing the text here makes later calls return at the check above.
        strings[slot] = new String(value);
        return slot;
    }

    private static void initTable(long seed) {

        // Derives this table's key base from the caller's value and another BitKey result.
        seed ^= BitKey.combine8(-5527289891897475603L, -3623506780133366803L, null).update(10174980760215L);

        // index is also the slot number, so entries are stored in slot order 0 through 109,
        // filling all 110 slots.
        int index = 0;

        resolved[index++] = decryptString(17632, 0x726B540C1B6831C3L ^ seed);
        resolved[index++] = decryptString(21812, 0x53CEC6FC0EDA2016L ^ seed);
        resolved[index++] = decryptString(22446, 0x2496AC0B78B5228FL ^ seed);
        resolved[index++] = decryptString(21527, 0x2697422B59BEA137L ^ seed);
        // Primitive types can't be loaded by name, so the slot holds the Class itself. Its
        // descriptor goes straight into strings, so slotFor never descrambles this slot.
        resolved[index++] = int.class;
        strings[4] = decryptString(8459, 0x6B6AACBC8DDAD42CL ^ seed);

        resolved[index++] = decryptString(12098, 0x37FC8B437C825A64L ^ seed);
        resolved[index++] = void.class;
        // Same pattern as slot 4: resolved[6] holds void.class and strings[6] is filled directly.
        strings[6] = decryptString(3724, 0x1FA34B8E833FFBA9L ^ seed);

        resolved[index++] = decryptString(25058, 0x68676347F19B14C6L ^ seed);
        resolved[index++] = decryptString(6582, 0x266F600424FE6C9DL ^ seed);
        resolved[index++] = decryptString(15234, 0x6C5CC186F0A5CEA8L ^ seed);
        resolved[index++] = long.class;
        // Same pattern for slot 10, holding long.class.
        strings[10] = decryptString(18853, 0x1078BF81F6EDBC8CL ^ seed);

        resolved[index++] = decryptString(32714, 0x1522751343F08AE2L ^ seed);
        resolved[index++] = decryptString(19594, 0x330FA744A9A0B9A5L ^ seed);
        resolved[index++] = decryptString(32494, 0x7DC1311BC5790BC0L ^ seed);

        resolved[index++] = boolean.class;
        // Same pattern for slot 14, holding boolean.class.
        strings[14] = decryptString(23973, 0x4e608a3cff032888L ^ seed);

        // The remaining slots hold only decrypted descriptor text, which slotFor descrambles on
        // first lookup.
        resolved[index++] = decryptString(11597, 0x7e07b3d8019e5861L ^ seed);
        resolved[index++] = decryptString(11062, 0x70ac7680debc5e05L ^ seed);
        resolved[index++] = decryptString(15593, 0x3b06858eafa849dbL ^ seed);
        resolved[index++] = decryptString(1102, 0x4dea233f738e717fL ^ seed);
        resolved[index++] = decryptString(25276, 0x1281de37ac76978cL ^ seed);
        resolved[index++] = decryptString(3671, 0x22db05c2ce00fb60L ^ seed);
        resolved[index++] = decryptString(16138, 0x2b6944828b60ca3cL ^ seed);

        resolved[index++] = decryptString(17955, 0x19df4ab1cd423316L ^ seed);
        resolved[index++] = decryptString(20906, 0x29583d44e8e9a49eL ^ seed);
        resolved[index++] = decryptString(4176, 0x88677dbbfb3656bL ^ seed);
        resolved[index++] = decryptString(2031, 0x46eb032f9b4d72d5L ^ seed);
        resolved[index++] = decryptString(587, 0x3a7d859dcb587772L ^ seed);
        resolved[index++] = decryptString(19051, 0x671b35eadad9bf53L ^ seed);

        resolved[index++] = decryptString(26082, 0x6eb9ac821d2210ddL ^ seed);
        resolved[index++] = decryptString(1619, 0x1f4db7c37efd736dL ^ seed);
        resolved[index++] = decryptString(13873, 0x7e2b88d4ca72430cL ^ seed);
        resolved[index++] = decryptString(8390, 0x3b2252ea88e155faL ^ seed);
        resolved[index++] = decryptString(25699, 0x1aefa74560a9160L ^ seed);
        resolved[index++] = decryptString(14312, 0x1abb6c025edcc2eaL ^ seed);
        resolved[index++] = decryptString(17932, 0x5a9a3f8d31f5330dL ^ seed);
        resolved[index++] = decryptString(11667, 0x6901b83cf9fc5893L ^ seed);
        resolved[index++] = decryptString(17466, 0x7c51ce74ea39b13dL ^ seed);
        resolved[index++] = decryptString(26081, 0x7dcf00775a190e7L ^ seed);
        resolved[index++] = decryptString(14007, 0x34cf46a957ec43b2L ^ seed);

        resolved[index++] = decryptString(11030, 0x503fb0cbc8dde12L ^ seed);
        resolved[index++] = decryptString(20520, 0x480e354839162523L ^ seed);
        resolved[index++] = decryptString(10725, 0x2DB6D70154BBDCEFL ^ seed);
        resolved[index++] = decryptString(12817, 0x4A44C4A9F664C718L ^ seed);
        resolved[index++] = decryptString(4849, 0x2EDC1BDE2FF3E7F9L ^ seed);
        resolved[index++] = decryptString(23854, 0x245c0e622aa52821L ^ seed);
        resolved[index++] = decryptString(22145, 0x84f721743b4a38fL ^ seed);

        resolved[index++] = decryptString(13421, 0x34daf117985fc160L ^ seed);
        resolved[index++] = decryptString(13069, 0x2e55eb6c2d384601L ^ seed);
        resolved[index++] = decryptString(9060, 0x725a216e7f0d677L ^ seed);
        resolved[index++] = decryptString(25653, 0x25B3EA850FAA9127L ^ seed);
        resolved[index++] = decryptString(3821, 0x1707468340917BFCL ^ seed);
        resolved[index++] = decryptString(6513, 0x6271E54411D06C61L ^ seed);

        resolved[index++] = decryptString(11470, 0x14b0a85d7215d9d9L ^ seed);
        resolved[index++] = decryptString(18495, 0xda241bd1a1f3d29L ^ seed);
        resolved[index++] = decryptString(30154, 0x65464c83d38300dfL ^ seed);
        resolved[index++] = decryptString(2753, 0x34001d2caa3bffd5L ^ seed);
        resolved[index++] = decryptString(4064, 0x4F6CAA3964ED7AFBL ^ seed);
        resolved[index++] = decryptString(10578, 0x48ae00489f0b5c48L ^ seed);
        resolved[index++] = decryptString(17176, 0x7D6E1F525A463601L ^ seed);
        resolved[index++] = decryptString(28192, 0x7160a29e45009b38L ^ seed);
        resolved[index++] = decryptString(19994, 0x75911bf00911bb05L ^ seed);
        resolved[index++] = decryptString(16356, 0x7a5e0a631d2e4afaL ^ seed);
        resolved[index++] = decryptString(9477, 0x4c2f12b255acd018L ^ seed);
        resolved[index++] = decryptString(31365, 0x21b604cc3f578f99L ^ seed);
        resolved[index++] = decryptString(32380, 0x6c270bf01a218b1fL ^ seed);
        resolved[index++] = decryptString(19124, 0x1463d5632c633fd6L ^ seed);
        resolved[index++] = decryptString(3937, 0x24a2792b4876fa00L ^ seed);
        resolved[index++] = decryptString(9018, 0x7a7f84bec828565aL ^ seed);
        resolved[index++] = decryptString(12593, 0x14ae0d6bb937c456L ^ seed);
        resolved[index++] = decryptString(12192, 0x6fa58f3244645ac6L ^ seed);
        resolved[index++] = decryptString(20689, 0x256ce4ca8dafa5b4L ^ seed);
        resolved[index++] = decryptString(13775, 0x331bec2f4b5040abL ^ seed);

        resolved[index++] = decryptString(7326, 0x7c36bfb9e03d69f5L ^ seed);
        resolved[index++] = decryptString(17932, 0x1279ea70b11d3366L ^ seed);
        resolved[index++] = decryptString(8328, 0x129c3544fa9d55e1L ^ seed);
        resolved[index++] = decryptString(13339, 0x766a8e5489f04173L ^ seed);
        resolved[index++] = decryptString(7043, 0x7862b9d98f6d6eecL ^ seed);
        resolved[index++] = decryptString(18828, 0x1A108DF4CBDABCE2L ^ seed);
        resolved[index++] = decryptString(4356, 0x6B01AD51FDBE6469L ^ seed);
        resolved[index++] = decryptString(32267, 0x2B576AB510950B67L ^ seed);
        resolved[index++] = decryptString(30127, 0x642870677200DCL ^ seed);
        resolved[index++] = decryptString(2985, 0x1FA9B0E899A57EDBL ^ seed);
        resolved[index++] = decryptString(7324, 0x337054D1BECBE9EDL ^ seed);
        resolved[index++] = decryptString(6944, 0x39B6FD537676EE50L ^ seed);
        resolved[index++] = decryptString(28350, 0x5DAC91C9DC411BC9L ^ seed);
        resolved[index++] = decryptString(17732, 0x8CFA051CCC6B032L ^ seed);
        resolved[index++] = decryptString(25079, 0x79E4CE2BB8459482L ^ seed);
        resolved[index++] = decryptString(3533, 0x518AFCA2C7C3F8B9L ^ seed);
        resolved[index++] = decryptString(22717, 0x31A53554C1B22DC6L ^ seed);
        resolved[index++] = decryptString(31681, 0x7C7BAC6550928EBBL ^ seed);
        resolved[index++] = decryptString(16260, 0x6E381D093F8CCAFDL ^ seed);
        resolved[index++] = decryptString(1223, 0xF52AEEC541DF1BFL ^ seed);
        resolved[index++] = decryptString(13091, 0x435F69073900C65CL ^ seed);
        resolved[index++] = decryptString(10341, 0x35993333A333DD1BL ^ seed);
        resolved[index++] = decryptString(23019, 0x1DA7429F72282C96L ^ seed);
        resolved[index++] = decryptString(24338, 0x20B97675CD652A6EL ^ seed);
        resolved[index++] = decryptString(21233, 0x11DA8BE14EBA27B2L ^ seed);
        resolved[index++] = decryptString(29464, 0x1E096560E220865AL ^ seed);
        resolved[index++] = decryptString(27929, 0x62110A42B0951858L ^ seed);
        resolved[index++] = decryptString(15146, 0x498E843161754E6AL ^ seed);
        resolved[index++] = decryptString(27538, 0x450DA1422DC21ED5L ^ seed);
        resolved[index++] = decryptString(21988, 0x3E2E2C5FB3920A2L ^ seed);
        resolved[index++] = decryptString(27402, 0x6D708772DC7F9E4FL ^ seed);
        resolved[index++] = decryptString(11431, 0x5994A930E33D59E3L ^ seed);
        resolved[index++] = decryptString(32361, 0x4989AA76CEAF0B22L ^ seed);
        resolved[index++] = decryptString(16055, 0x554A47F2184F4BFDL ^ seed);
        resolved[index++] = decryptString(16241, 0x5B92AD1FDB04A38L ^ seed);
        resolved[index++] = decryptString(29543, 0x4851D8D3FDD8862FL ^ seed);
        resolved[index++] = decryptString(15320, 0x283048A894574E97L ^ seed);
        resolved[index++] = decryptString(18548, 0x1DE262EF4E463D3AL ^ seed);
    }

    /**
     * Callers pass a parsed id as seed and 0 as xor, so the slot is taken only from that id's top
     * bits after mixing.
     */
    private static Class resolveClass(long seed, long xor) {

        int slot = ReflectiveLookup.slotFor(seed, xor);
        Object result = resolved[slot];
        try {
            // A String means the class isn't loaded yet. The descrambled name goes to
            // Class.forName, and the Class is cached in the slot. Primitive slots already hold a
            // Class and skip this.
            if ((result instanceof String)) {
                result = Class.forName(strings[slot]);
                resolved[slot] = result;
                return (Class) result;
            }
        } catch (Exception e) {
            // The new exception carries only the failure's text, not the failure as its cause.
            throw new RuntimeException(e.toString());
        }
        return (Class) result;
    }

    /**
     * Searches only the class's own declared fields, of any access. Name and type must match
     * exactly. Returns null when nothing matches.
     */
    private static Field findField(Class cls, String name, Class type) {
        for (Field f : cls.getDeclaredFields()) {
            if (f.getName().equals(name) && f.getType() == type)
                return f;
        }
        return null;
    }

    /**
     * Depth-first search through the class, then each superinterface in declaration order,
     * returning the first match.
     */
    private static Field findFieldInInterfaces(Class cls, String name, Class type) {
        Field f = findField(cls, name, type);
        if (f != null)
            return f;
        Class[] ifcs = cls.getInterfaces();
        if (ifcs != null) {
            for (int i = 0; i < ifcs.length; i++) {
                f = findFieldInInterfaces(ifcs[i], name, type);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    // The slot descriptor holds the owner class id, the field name and the field type id, separated by '\b'.
    public static Field getField(long seed, long value) {
        int slot;
        // A String slot still needs resolving; otherwise the cached Field is returned at the end.
        Object result = resolved[slot = ReflectiveLookup.slotFor(seed, value)];
        if ((result instanceof String)) {
            String data = strings[slot];
            // Char 8 ('\b') separates the parts of the descriptor.
            int rsi = data.indexOf(8);
            // Ids are base 36. Example: "1z" parses to 1*36 + 35 = 71.
            seed = Long.parseLong(data.substring(0, rsi), 36);
            Class cls = resolveClass(seed, 0L);
            int rsi2 = rsi + 1;
            int i = data.indexOf(8, rsi2);
            String fieldName = data.substring(rsi2, i);
            int rsi3 = i + 1;
            // Everything after the second separator is the field type's id.
            seed = Long.parseLong(data.substring(rsi3), 36);
            Class type = resolveClass(seed, 0L);
            Class cls2 = cls;
            // Walks the class, then its interfaces, then its superclass, until a match or
            // java.lang.Object. Each match is cached in the slot.
            while (true) {
                Field field = findField(cls2, fieldName, type);
                if (field != null) {
                    resolved[slot] = field;
                    return field;
                }
                Class[] ifcs = cls2.getInterfaces();
                if (ifcs != null) {
                    for (int i2 = 0; i2 < ifcs.length; i2++) {
                        Field found = findFieldInInterfaces(ifcs[i2], fieldName, type);
                        if (found != null) {
                            resolved[slot] = found;
                            return found;
                        }
                    }
                }
                // Reaching java.lang.Object without a match throws, naming the owner class, the
                // type and the field name.
                if (cls2.getName().equals("java.lang.Object")) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("NoSuchFieldException in ").append(cls.getName()).append(' ').append(type.getName()).append(' ').append(fieldName);
                    throw new RuntimeException(sb.toString());
                }
                cls2 = cls2.getSuperclass();
                // When there is no superclass, the walk continues from the class resolved for a
                // fixed id.
                if (cls2 == null) {
                    cls2 = resolveClass(938047705762996L, 0L);
                }
            }
        }

        return (Field) result;
    }

    /**
     * Matches declared methods only, of any access, on name, exact return type and the exact
     * parameter types in order. Returns null when none match.
     */
    private static Method findMethod(Class cls, String name, Class rtype, int argCount, Class[] argTypes) {

        Method methods[] = cls.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getName().equals(name) && m.getReturnType() == rtype) {
                Class[] pTypes = m.getParameterTypes();
                if (pTypes.length == argCount) {
                    boolean match = true;
                    for (int j = 0; j < argCount; j++) {
                        if (pTypes[j] != argTypes[j]) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first interface search as findFieldInInterfaces, applied to methods.
     */
    private static Method findMethodInInterfaces(Class cls, String name, Class rtype, int argCount, Class[] argTypes) {
        Method m = findMethod(cls, name, rtype, argCount, argTypes);
        if (m != null)
            return m;
        Class[] ifcs = cls.getInterfaces();
        if (ifcs != null) {
            for (int i = 0; i < ifcs.length; i++) {
                m = findMethodInInterfaces(ifcs[i], name, rtype, argCount, argTypes);
                if (m != null)
                    return m;
            }
        }
        return null;
    }

    // The slot descriptor holds the owner class id, the method name, the parameter type ids
    // and finally the return type id, each followed by '\b'.
    public static Method getMethod(long seed, long value) {
        int slot;

        Object result = resolved[slot = ReflectiveLookup.slotFor(seed, value)];
        if ((result instanceof String)) {
            String data = strings[slot];
            int rsi = data.indexOf(8);
            seed = Long.parseLong(data.substring(0, rsi), 36);
            Class cls = resolveClass(seed, 0L);
            int rsi2 = rsi + 1;
            int i = data.indexOf(8, rsi2);
            String methodName = data.substring(rsi2, i);
            // Counts the separators after the name, which gives the number of ids that follow.
            // Example: "a\bm\bp\br\b" gives i2 = 2, so argCount = 1. With no parameters, i2 = 1
            // and argCount = 0.
            int i2 = -1;
            int scan = i;
            do {
                i2++;
                scan++;
            } while ((scan = data.indexOf(8, scan)) > -1);
            int argCount = i2 - 1;
            Class[] argTypes = new Class[argCount];
            Class rtype = null;
            int i3 = i + 1;
            // Reads i2 ids in order. The first argCount are parameter types, and the last is the
            // return type.
            for (int i4 = 0; i4 < i2; i4++) {
                rsi = data.indexOf(8, i3);
                seed = Long.parseLong(data.substring(i3, rsi), 36);
                Class type = resolveClass(seed, 0L);
                if (i4 < argCount) {
                    argTypes[i4] = type;
                } else {
                    rtype = type;
                }
                i3 = rsi + 1;
            }

            // First pass searches declared methods up the superclass chain only.
            Class cls2 = cls;
            while (true) {
                Method method = findMethod(cls2, methodName, rtype, argCount, argTypes);
                if (method != null) {
                    resolved[slot] = method;
                    return method;
                }
                if (cls2.getName().equals("java.lang.Object")) {
                    break;
                }
                if ((cls2 = cls2.getSuperclass()) == null) {
                    resolveClass(938047705762996L, 0L);
                    break;
                }
            }

            // Second pass searches the interfaces of each class up the chain. When there is no
            // superclass, it continues from the class for the fixed id.
            Class cls3 = cls;
            while (true) {
                Class[] ifcs = cls3.getInterfaces();
                if (ifcs != null) {
                    for (int i4 = 0; i4 < ifcs.length; i4++) {
                        Method found = findMethodInInterfaces(ifcs[i4], methodName, rtype, argCount, argTypes);
                        if (found != null) {
                            resolved[slot] = found;
                            return found;
                        }
                    }
                }
                if (cls3.getName().equals("java.lang.Object")) {
                    break;
                }
                if ((cls3 = cls3.getSuperclass()) == null) {
                    cls3 = resolveClass(938047705762996L, 0L);
                }
            }

            // Reached only when both passes fail. The message lists the owner, the return type,
            // the name and the parameter types.
            StringBuffer sb = new StringBuffer();
            sb.append("NoSuchMethodException in ").append(cls.getName()).append(' ').append(rtype.getName()).append(' ').append(methodName).append('(');
            for (int j = 0; j < argCount; j++) {
                sb.append(argTypes[j].getName());
                if (j + 1 < argCount) {
                    sb.append(", ");
                }
            }
            sb.append(')');
            throw new RuntimeException(sb.toString());
        }

        return (Method) result;
    }

    /**
     * Returns a new empty array on each call.
     */
    public static Object[] emptyArgs() {
        return new Object[0];
    }

    public static Object[] argsPair(Object obj0, Object obj1) {
        return new Object[]{obj0, obj1};
    }

    public static Object[] argsSingle(Object obj0) {
        return new Object[]{obj0};
    }

    /**
     * Boxes through Integer.valueOf; the other helpers build argument arrays the same way.
     */
    public static Object[] argsInt(int i0) {
        return new Object[]{Integer.valueOf(i0)};
    }

    public static Object[] argsBoolean(boolean i0) {
        return new Object[]{Boolean.valueOf(i0)};
    }

    /**
     * Boxes the three int arguments and keeps the two objects at positions 0 and 2.
     */
    public static Object[] argsFive(Object obj0, int i1, Object obj2, int i3, int i4) {
        return new Object[]{obj0, Integer.valueOf(i1), obj2, Integer.valueOf(i3), Integer.valueOf(i4)};
    }
}
