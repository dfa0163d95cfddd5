package fendeto;

import com.google.zxing.common.BitArray;

/**
 * A single immutable token in the encoded stream.
 */
abstract class Token {

  /**
   * Has no predecessor and writes zero bits; every token chain ends here.
   */
  static final Token EMPTY = new SimpleToken(null, 0, 0);

  private final Token previous;

  Token(Token previous) {
    this.previous = previous;
  }

  /** Writes this token's bits into the array, reading bytes from the input text where needed */
  abstract void appendTo(BitArray bitarray, byte[] text);


  /**
   * Tokens never change, so each push links a new token to this one and states can share a common
   * prefix.
   */
  final Token pushSimple(int value, int bitCount) {
    return new SimpleToken(this, value, bitCount);
  }

  final Token pushBinaryShift(int start, int byteCount) {
    return new BinaryShiftToken(this, start, byteCount);
  }

  final Token getPrevious() {
    return this.previous;
  }



}
