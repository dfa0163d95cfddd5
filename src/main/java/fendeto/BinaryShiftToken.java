package fendeto;

import com.google.zxing.common.BitArray;

/**
 * A run of bytes written in binary shift (B/S): each byte is copied from the input text as 8 bits.
 */
final class BinaryShiftToken extends Token {

  /** index of the run's first byte in the input text */
  private final int start;

  /** number of bytes in the run */
  private final int byteCount;

  BinaryShiftToken(Token previous, int start, int byteCount) {
    super(previous);
    this.start = start;
    this.byteCount = byteCount;
  }

  @Override
  void appendTo(BitArray bitArray, byte[] text) {
    for (int i = 0; i < byteCount; i++) {
      if (byteCount > 62) {
        // One long run: B/S, a 5-bit length of 0, then byteCount - 31 in 11 bits.
        if (i == 0) {
          bitArray.appendBits(31, 5);
          bitArray.appendBits(byteCount - 31, 16);
        }
      } else if (i % 31 == 0) {
        // Up to 62 bytes: one or two short runs, each B/S with a 5-bit length of at most 31.
        bitArray.appendBits(31, 5);
        bitArray.appendBits(Math.min(31, byteCount - i), 5);
      }
      bitArray.appendBits(text[start + i] & 0xFF, 8);
    }
  }

}
