package fendeto;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.zxing.common.BitArray;

/**
 * State represents all information about a sequence necessary to encode the current value and
 * all preceding values.
 */
final class EncodingState {

  /**
   * Starting point for every encoding: empty token chain, mode 0, no pending bytes, zero bits.
   */
  static final EncodingState INITIAL = new EncodingState(Token.EMPTY, 0, 0, 0);

  /** the preceding information */
  private final Token token;

  /** current mode of the encoding */
  private final int mode;

  /** The accumulated binary shift count, or 0 if we are not in byte mode */
  private final int bytes;

  /** the total number of bits generated (including Latch/shift to mode) */
  private final int bits;

  /** The number of bits needed for the binary shift length field(s) */
  private final int countBits;

  private EncodingState(Token token, int mode, int bytes, int bits) {
    this.token = token;
    this.mode = mode;
    this.bytes = bytes;
    this.bits = bits;
    this.countBits = lengthBits(bytes);
  }

  /** Bits used by the binary shift length field(s) for the given byte count */
  private static int lengthBits(int bytes) {
    // Length field cost for a pending run of bytes, e.g. 10 bytes cost 10 bits, 40 bytes cost 20
    // and 70 bytes cost 21; no run costs nothing.
    if (bytes > 62) {
      return 5 + 16;
    } else if (bytes > 31) {
      return 5 + 15;
    } else if (bytes > 0) {
      return 5 + 5;
    } else {
      return 0;
    }
  }

  /**
   * Add the byte to the accumulating binary shift. Returns a new bit pattern
   */
  EncodingState addByte(int index) {
    Token tok = this.token;
    int mode = this.mode;
    int bits = this.bits;

    // From modes 2 and 4, latch back to mode 0 first
    // (a latch table entry holds the code in its low 16 bits and the bit count above them)
    if (mode == 2 || mode == 4) {
      int latch = ModeTables.LATCH_TABLE[mode][0];
      tok = tok.pushSimple(65535 & latch, latch >> 16);
      mode = 0;
      bits += latch >> 16;
    }

    // do we need to add a word for the binary shift and start value:
    int binaryShiftCost;
    // Each byte costs 8 bits. The first byte and the 32nd byte also pay 10 bits for a shift and
    // length field. The 63rd byte pays 1 more because the length field grows from 20 to 21 bits.
    if (this.bytes == 0 || this.bytes == 31) {
      // this is either the start of binary shift or length 31 continuation
      binaryShiftCost = 18;
    } else if (this.bytes == 62) {
      // need a new count word as well
      binaryShiftCost = 9;
    } else {
      binaryShiftCost = 8;
    }

    EncodingState result = new EncodingState(tok, mode, this.bytes + 1, bits + binaryShiftCost);

    // At 2078 pending bytes the run is closed with start index + 1 - 2078, so the run ends just
    // after index.
    if (result.bytes == 2078) {
      // force planned flushing at end of binary character count
      return result.flushBytes(1 + index);
    }
    return result;
  }

  /**
   * Switch to ECI mode with the given code; a negative code writes an empty ECI
   */
  EncodingState setEci(int eci) {
    // Only the token from the shift is kept; the bit count below starts from this.bits.
    Token tok = this.shiftMode(4, 0).token;
    int newBits = 3;
    // A negative code writes a single 3-bit zero.
    if (eci < 0) {
      tok = tok.pushSimple(0, 3);
    } else {
      // At most six digits are allowed, so the digit count fits the 3-bit field.
      if (eci > 999999) {
        throw new IllegalArgumentException("ECI code must be between 0 and 999999");
      }

      // Each decimal digit becomes a 4-bit value of digit + 2, e.g. ECI 26 writes count 2, then 4
      // and 8, for 3 + 8 = 11 bits.
      byte[] chars = Integer.toString(eci).getBytes(StandardCharsets.ISO_8859_1);

      // appendTo bits for ECI
      tok = tok.pushSimple(chars.length, 3);

      for (byte c : chars) {
        tok = tok.pushSimple(c - '0' + 2, 4);
      }
      newBits += 4 * chars.length;
    }
    return new EncodingState(tok, this.mode, 0, this.bits + newBits);
  }

  /** Flush the length field and byte array in the state */
  EncodingState flushBytes(int endBytes) {
    // With no pending bytes this same instance is returned.
    if (this.bytes == 0) {
      return this;
    }

    // The bits were already charged byte by byte in addByte, so the bit count stays the same here.
    Token tok = this.token.pushBinaryShift(endBytes - this.bytes, this.bytes);
    return new EncodingState(tok, mode, 0, bits);
  }

  /**
   * Returns true if this state, after switching to the other state's mode and settling the
   * pending binary shift, takes no more bits than the other state.
   */
  boolean isBetterThan(EncodingState state) {
    // cost of switching from current mode to end in other mode
    int thisCost = this.bits + (ModeTables.LATCH_TABLE[this.mode][state.mode] >> 16);
    int otherCost = state.bits;

    // account for the difference in binary shift length fields
    if (this.bytes < state.bytes) {
      // A shorter pending run may still need the wider length fields the other state already paid
      // for.
      thisCost += state.countBits - this.countBits;
    } else if (this.bytes > state.bytes && state.bytes > 0) {
      thisCost += 10; // the final binary shift costs
    }
    // Ties count as better.
    return thisCost <= otherCost;
  }

  /** Switch to the mode given by the character index */
  EncodingState switchMode(int m, int value) {
    int bits = this.bits;
    Token token = this.token;
    int fromMode = this.mode;
    // A latch is written only when the mode actually changes.
    if (m != fromMode) {
      int latch = ModeTables.LATCH_TABLE[fromMode][m];
      token = token.pushSimple(65535 & latch, latch >> 16);
      bits += (latch >> 16);
    }

    // The value is 4 bits wide in mode 2 and 5 bits wide in every other mode.
    int newModeBits = m == 2 ? 4 : 5;
    return new EncodingState(token.pushSimple(value, newModeBits), m, 0, bits + newModeBits);
  }

  /**
   * Shift mode to the mode given by the character index, and put the value
   */
  EncodingState shiftMode(int m, int value) {
    int bits = this.bits;
    Token token = this.token;
    int fromMode = this.mode;

    // width of a code word in the current mode
    int returnBits = this.mode == 2 ? 4 : 5;

    // The shift code is written at the current mode's width, then the value in 5 bits. The mode
    // itself does not change.
    Token newToken = token.pushSimple(ModeTables.SHIFT_TABLE[fromMode][m], returnBits).pushSimple(value, 5);
    return new EncodingState(newToken, this.mode, 0, bits + returnBits + 5);
  }

  /** Get the bit pattern in forward order to represent all the passed characters */
  BitArray toBits(byte[] text) {
    // add the trailing binary shift length bits to the token
    EncodingState end = flushBytes(text.length);

    // collect the tokens
    List<Token> reverseTokens = new ArrayList<>();
    // Tokens are linked newest first, so walk back to the null predecessor of EMPTY.
    for (Token token = end.token; token != null; token = token.getPrevious()) {
      reverseTokens.add(token);
    }
    BitArray bits = new BitArray();
    // Append the oldest token first so the bits come out in forward order.
    for (int i = reverseTokens.size() - 1; i >= 0; i--) {
      reverseTokens.get(i).appendTo(bits, text);
    }
    return bits;
  }

  @Override
  public String toString() {
    return String.format("%s bits=%d bytes=%d", ModeTables.MODE_NAMES[mode], bits, bytes);
  }

  int getBits() {
    return bits;
  }

  int getBytes() {
    return bytes;
  }

  int getMode() {
    return mode;
  }

}
