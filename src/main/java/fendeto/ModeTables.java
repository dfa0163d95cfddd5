package fendeto;

/**
 * Aztec (ISO/IEC 24778) text modes by index: 0 UPPER, 1 LOWER, 2 DIGIT, 3 MIXED, 4 PUNCT.
 * DIGIT code words are 4 bits wide, the others 5.
 */
final class ModeTables {

  static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

  /**
   * Shortest latch sequence from mode [from] to mode [to]: the code words in the low 16 bits, their
   * total bit count above them. Codes: U/L is 29 in MIXED, 31 in PUNCT, 14 in DIGIT; L/L is 28 in
   * UPPER and MIXED; M/L is 29 and D/L 30 in UPPER and LOWER; P/L is 30 in MIXED.
   */
  static final int[][] LATCH_TABLE = {
      { // from UPPER
          0,
          (5 << 16) + 28, // L/L
          (5 << 16) + 30, // D/L
          (5 << 16) + 29, // M/L
          (10 << 16) + (29 << 5) + 30, // M/L P/L
      },
      { // from LOWER
          (9 << 16) + (30 << 4) + 14, // D/L U/L
          0,
          (5 << 16) + 30, // D/L
          (5 << 16) + 29, // M/L
          (10 << 16) + (29 << 5) + 30, // M/L P/L
      },
      { // from DIGIT
          (4 << 16) + 14, // U/L
          (9 << 16) + (14 << 5) + 28, // U/L L/L
          0,
          (9 << 16) + (14 << 5) + 29, // U/L M/L
          (14 << 16) + (14 << 10) + (29 << 5) + 30, // U/L M/L P/L
      },
      { // from MIXED
          (5 << 16) + 29, // U/L
          (5 << 16) + 28, // L/L
          (10 << 16) + (29 << 5) + 30, // U/L D/L
          0,
          (5 << 16) + 30, // P/L
      },
      { // from PUNCT
          (5 << 16) + 31, // U/L
          (10 << 16) + (31 << 5) + 28, // U/L L/L
          (10 << 16) + (31 << 5) + 30, // U/L D/L
          (10 << 16) + (31 << 5) + 29, // U/L M/L
          0,
      },
  };

  /**
   * Shift code word from mode [from] for one character of mode [to], or -1 where the symbology has
   * none: P/S is 0 in UPPER, LOWER, DIGIT and MIXED; U/S is 28 in LOWER and 15 in DIGIT.
   */
  static final int[][] SHIFT_TABLE = {
      {-1, -1, -1, -1, 0},  // from UPPER
      {28, -1, -1, -1, 0},  // from LOWER
      {15, -1, -1, -1, 0},  // from DIGIT
      {-1, -1, -1, -1, 0},  // from MIXED
      {-1, -1, -1, -1, -1}, // from PUNCT
  };

}
