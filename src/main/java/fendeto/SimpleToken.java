package fendeto;

import com.google.zxing.common.BitArray;

/**
 * A token of fixed bits: a code word, a latch or shift sequence, or an ECI field.
 */
final class SimpleToken extends Token {

  /** the bits to write, most significant first */
  private final int value;

  /** how many low bits of value are written */
  private final int bitCount;

  SimpleToken(Token previous, int value, int bitCount) {
    super(previous);
    this.value = value;
    this.bitCount = bitCount;
  }

  @Override
  void appendTo(BitArray bitArray, byte[] text) {
    bitArray.appendBits(value, bitCount);
  }

}
