package fendeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static java.util.Arrays.copyOf;

import com.google.zxing.common.BitArray;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Bit streams worked out by hand from the Aztec code tables (ISO/IEC 24778): UPPER, LOWER, MIXED
 * and PUNCT code words are 5 bits, DIGIT 4 bits; B/S is 31 with a 5-bit length, or 0 and 11 bits
 * of length - 31.
 */
public class EncodingStateTest {

  private static String str(BitArray array) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < array.getSize(); i++) {
      sb.append(array.get(i) ? '1' : '0');
    }
    return sb.toString();
  }

  /** The written bits as '0'/'1'; also checks that the state counted exactly that many. */
  private static String bits(EncodingState state, byte[] text) {
    String written = str(state.toBits(text));
    assertEquals(state.getBits(), written.length());
    return written;
  }

  /** text[from..to) as 8-bit code words */
  private static String bytes(byte[] text, int from, int to) {
    StringBuilder sb = new StringBuilder();
    for (int i = from; i < to; i++) {
      for (int b = 7; b >= 0; b--) {
        sb.append((text[i] >> b) & 1);
      }
    }
    return sb.toString();
  }

  private static String s(String spaced) {
    return spaced.replace(" ", "");
  }

  @Test
  public void latchesTakeTheShortestSequence() {
    EncodingState state = EncodingState.INITIAL
        .switchMode(1, 2)   // a: L/L
        .switchMode(2, 7)   // 5: D/L, 4-bit digit
        .switchMode(4, 6)   // !: U/L M/L P/L
        .switchMode(1, 3)   // b: U/L L/L
        .switchMode(0, 2)   // A: D/L U/L (LOWER has no U/L)
        .switchMode(0, 3)   // B: no latch
        .switchMode(3, 20)  // @: M/L
        .switchMode(2, 3);  // 1: U/L D/L
    assertEquals(s("11100 00010" + "11110 0111" + "1110 11101 11110 00110" + "11111 11100 00011"
            + "11110 1110 00010" + "00011" + "11101 10100" + "11101 11110 0011"),
        bits(state, "a5!bAB@1".getBytes(StandardCharsets.ISO_8859_1)));
  }

  @Test
  public void shiftsWriteOneCharacterAndKeepTheMode() {
    EncodingState state = EncodingState.INITIAL
        .shiftMode(4, 6)    // !: P/S from UPPER
        .switchMode(1, 2)   // a: L/L
        .shiftMode(0, 2)    // A: U/S from LOWER
        .switchMode(2, 3)   // 1: D/L
        .shiftMode(0, 2)    // A: 4-bit U/S from DIGIT
        .shiftMode(4, 21)   // :: 4-bit P/S from DIGIT
        .switchMode(2, 4);  // 2: still DIGIT, no latch
    assertEquals(2, state.getMode());
    assertEquals(s("00000 00110" + "11100 00010" + "11100 00010" + "11110 0011" + "1111 00010"
            + "0000 10101" + "0100"),
        bits(state, "!aA1A:2".getBytes(StandardCharsets.ISO_8859_1)));
  }

  private static EncodingState addBytes(EncodingState state, int from, int to) {
    for (int i = from; i < to; i++) {
      state = state.addByte(i);
    }
    return state;
  }

  @Test
  public void binaryShiftSplitsAt31AndGoesLongPast62() {
    byte[] text = new byte[2079];
    for (int i = 0; i < text.length; i++) {
      text[i] = (byte) (0x80 + i * 7);
    }
    // toBits takes the pending run from the end of the text, so each case gets its own length.
    EncodingState s = EncodingState.INITIAL;
    assertEquals("1111111111" + bytes(text, 0, 31), bits(addBytes(s, 0, 31), copyOf(text, 31)));
    assertEquals("1111111111" + bytes(text, 0, 31) + "1111100001" + bytes(text, 31, 32),
        bits(addBytes(s, 0, 32), copyOf(text, 32)));
    assertEquals("1111111111" + bytes(text, 0, 31) + "1111111111" + bytes(text, 31, 62),
        bits(addBytes(s, 0, 62), copyOf(text, 62)));
    assertEquals(s("11111 00000 00000100000") + bytes(text, 0, 63),
        bits(addBytes(s, 0, 63), copyOf(text, 63)));

    // 2078 bytes is the longest run (length field 2047); the next byte opens a new B/S.
    EncodingState full = addBytes(s, 0, 2078);
    assertEquals(s("11111 00000 11111111111") + bytes(text, 0, 2078) + "1111100001"
        + bytes(text, 2078, 2079), bits(full.addByte(2078), text));
  }

  @Test
  public void binaryShiftLatchesToUpperFromDigitAndPunct() {
    byte[] text = {'1', (byte) 0xE9};
    EncodingState digit = EncodingState.INITIAL.switchMode(2, 3).addByte(1);
    assertEquals(s("11110 0011" + "1110" + "11111 00001") + bytes(text, 1, 2), bits(digit, text));

    text = new byte[] {'!', (byte) 0xE9};
    EncodingState punct = EncodingState.INITIAL.switchMode(4, 6).addByte(1);
    assertEquals(s("11101 11110 00110" + "11111" + "11111 00001") + bytes(text, 1, 2),
        bits(punct, text));
  }

  @Test
  public void eciIsFlgNWithDigitCountAndDigits() {
    byte[] none = new byte[0];
    // (setEci counts no bits for the P/S FLG(n) pair, so only the written bits are compared)
    // ECI 26 from UPPER: P/S, FLG(n), 3-bit count 2, then 2+2 and 6+2 in 4 bits each
    assertEquals(s("00000 00000 010 0100 1000"),
        str(EncodingState.INITIAL.setEci(26).toBits(none)));
    assertEquals(s("00000 00000 110 1011 1011 1011 1011 1011 1011"),
        str(EncodingState.INITIAL.setEci(999999).toBits(none)));
    // FNC1 from DIGIT: 4-bit P/S, FLG(n) with count 0; the mode stays DIGIT
    EncodingState digit = EncodingState.INITIAL.switchMode(2, 3).setEci(-1).switchMode(2, 4);
    assertEquals(s("11110 0011" + "0000 00000 000" + "0100"), str(digit.toBits(none)));
    assertThrows(IllegalArgumentException.class, () -> EncodingState.INITIAL.setEci(1000000));
  }

  @Test
  public void isBetterThanCountsTheLatchAndPendingLengthFields() {
    EncodingState upper = EncodingState.INITIAL.switchMode(0, 2);  // 5 bits
    EncodingState lower = EncodingState.INITIAL.switchMode(1, 2);  // 10 bits
    assertTrue(upper.isBetterThan(lower));   // 5 + L/L = 10, a tie
    assertFalse(lower.isBetterThan(upper));  // 10 + D/L U/L = 19

    // 40 pending bytes: 340 bits, 20 of them in the two B/S headers
    EncodingState pending = addBytes(EncodingState.INITIAL, 0, 40);
    EncodingState flushed = pending.flushBytes(40);
    assertTrue(pending.isBetterThan(flushed));
    assertFalse(flushed.isBetterThan(pending));
  }
}
