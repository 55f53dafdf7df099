/*
 * Pairs int arrays of ids with int constants that give positions inside them. A reader picks an
 * array and uses one of its constants to reach one element:
 * ATTRS_2130903110_29[ATTRS_2130903110_29_INDEX_3] is 2130903285. A constant is valid only for the
 * array whose name it carries, because the same id can sit at different positions in different
 * arrays. Each array holds its ids in ascending order, and the constants are bare positions.
 * Inserting, removing or reordering an element therefore shifts every element after it, and each
 * constant that points past that spot must be updated.
 */
package resources;

/**
 * Attribute id arrays, each named by its first id and its length, followed by the
 * positions of single attributes within that array.
 */
public final class ResourceIds {
    /**
     * Holds 29 ids, but constants exist for only 18 positions. Positions 4, 5, 6, 8, 11, 16, 18,
     * 19, 21, 23 and 24 have none. The initializer breaks after every eight values, so position 22
     * is the seventh value on the third line: 2130903752.
     */
    public static final int[] ATTRS_2130903110_29 = {2130903110, 2130903117, 2130903118, 2130903285, 2130903286, 2130903287, 2130903288, 2130903289,
            2130903290, 2130903328, 2130903345, 2130903346, 2130903370, 2130903458, 2130903465, 2130903471,
            2130903472, 2130903475, 2130903494, 2130903512, 2130903629, 2130903705, 2130903752, 2130903760,
            2130903761, 2130903862, 2130903865, 2130903969, 2130903979};
    /**
     * These are compile-time constants, so javac copies their values into the code that reads
     * them. After a value changes, that code must be recompiled to see the new value.
     */
    public static final int ATTRS_2130903110_29_INDEX_0 = 0;
    public static final int ATTRS_2130903110_29_INDEX_1 = 1;
    public static final int ATTRS_2130903110_29_INDEX_2 = 2;
    public static final int ATTRS_2130903110_29_INDEX_3 = 3;
    public static final int ATTRS_2130903110_29_INDEX_7 = 7;
    public static final int ATTRS_2130903110_29_INDEX_9 = 9;
    public static final int ATTRS_2130903110_29_INDEX_10 = 10;
    public static final int ATTRS_2130903110_29_INDEX_12 = 12;
    public static final int ATTRS_2130903110_29_INDEX_13 = 13;
    public static final int ATTRS_2130903110_29_INDEX_14 = 14;
    public static final int ATTRS_2130903110_29_INDEX_15 = 15;
    public static final int ATTRS_2130903110_29_INDEX_17 = 17;
    public static final int ATTRS_2130903110_29_INDEX_20 = 20;
    public static final int ATTRS_2130903110_29_INDEX_22 = 22;
    public static final int ATTRS_2130903110_29_INDEX_25 = 25;
    public static final int ATTRS_2130903110_29_INDEX_26 = 26;
    public static final int ATTRS_2130903110_29_INDEX_27 = 27;
    /**
     * 28 is the last valid position, one less than the length of 29. A constant at or above the
     * length would throw ArrayIndexOutOfBoundsException on use.
     */
    public static final int ATTRS_2130903110_29_INDEX_28 = 28;

    /**
     * In a one-element array, 0 is the only valid position.
     */
    public static final int[] ATTRS_16842931_1 = {16842931};
    public static final int ATTRS_16842931_1_INDEX_0 = 0;

    public static final int[] ATTRS_16843071_1 = {16843071};
    public static final int ATTRS_16843071_1_INDEX_0 = 0;

    /**
     * Has zero length and no constants. Any index into it throws ArrayIndexOutOfBoundsException,
     * while code that loops over it simply runs zero times.
     */
    public static final int[] ATTRS_EMPTY = new int[0];

    /**
     * Starts with the same two ids as ATTRS_2130903110_29, then diverges. Position 2 here is
     * 2130903245, but position 2 in the 29-element array is 2130903118. Position 1 has no
     * constant.
     */
    public static final int[] ATTRS_2130903110_6 = {2130903110, 2130903117, 2130903245, 2130903458, 2130903865, 2130903979};
    public static final int ATTRS_2130903110_6_INDEX_0 = 0;
    public static final int ATTRS_2130903110_6_INDEX_2 = 2;
    public static final int ATTRS_2130903110_6_INDEX_3 = 3;
    public static final int ATTRS_2130903110_6_INDEX_4 = 4;
    public static final int ATTRS_2130903110_6_INDEX_5 = 5;

    /**
     * Has no position constants. A position into it is simply the element's offset, for example
     * 2130903500 at 1.
     */
    public static final int[] ATTRS_2130903389_2 = {2130903389, 2130903500};

    /**
     * Constants cover all eight positions, 0 through 7.
     */
    public static final int[] ATTRS_16842994_8 = {16842994, 2130903167, 2130903168, 2130903618, 2130903619, 2130903701, 2130903817, 2130903819};
    public static final int ATTRS_16842994_8_INDEX_0 = 0;
    public static final int ATTRS_16842994_8_INDEX_1 = 1;
    public static final int ATTRS_16842994_8_INDEX_2 = 2;
    public static final int ATTRS_16842994_8_INDEX_3 = 3;
    public static final int ATTRS_16842994_8_INDEX_4 = 4;
    public static final int ATTRS_16842994_8_INDEX_5 = 5;
    public static final int ATTRS_16842994_8_INDEX_6 = 6;
    public static final int ATTRS_16842994_8_INDEX_7 = 7;

    /**
     * Has no position constants. A second array further down, ATTRS_16843036_6_DUPLICATE, is built
     * from its own initializer, so it is a separate object: writing to one leaves the other
     * unchanged.
     */
    public static final int[] ATTRS_16843036_6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * 16843161 appears at position 1 here and at position 0 in ATTRS_16843161_4 and
     * ATTRS_16843161_1. None of these three arrays has position constants.
     */
    public static final int[] ATTRS_16842960_2 = {16842960, 16843161};

    public static final int[] ATTRS_16843161_4 = {16843161, 16843849, 16843850, 16843851};

    /**
     * Positions 1 to 3 have constants, but position 0, holding 16843033, has none.
     */
    public static final int[] ATTRS_16843033_4 = {16843033, 2130903841, 2130903967, 2130903968};
    public static final int ATTRS_16843033_4_INDEX_1 = 1;
    public static final int ATTRS_16843033_4_INDEX_2 = 2;
    public static final int ATTRS_16843033_4_INDEX_3 = 3;

    public static final int[] ATTRS_16843074_4 = {16843074, 2130903963, 2130903964, 2130903965};
    public static final int ATTRS_16843074_4_INDEX_0 = 0;
    public static final int ATTRS_16843074_4_INDEX_1 = 1;
    public static final int ATTRS_16843074_4_INDEX_2 = 2;
    public static final int ATTRS_16843074_4_INDEX_3 = 3;

    /**
     * Shares its first id with ATTRS_16842804_21, and constants cover all seven positions here. In
     * the 21-element array, position 0 has no constant.
     */
    public static final int[] ATTRS_16842804_7 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int ATTRS_16842804_7_INDEX_0 = 0;
    public static final int ATTRS_16842804_7_INDEX_1 = 1;
    public static final int ATTRS_16842804_7_INDEX_2 = 2;
    public static final int ATTRS_16842804_7_INDEX_3 = 3;
    public static final int ATTRS_16842804_7_INDEX_4 = 4;
    public static final int ATTRS_16842804_7_INDEX_5 = 5;
    public static final int ATTRS_16842804_7_INDEX_6 = 6;

    /**
     * Constants cover positions 1 to 14, 17 and 18. The last four ids here, 2130903437,
     * 2130903446, 2130903905 and 2130903939, also end ATTRS_16842901_16. They sit at positions 15,
     * 16, 19 and 20 here but 12 to 15 there, so the constants of one array cannot be used on the
     * other.
     */
    public static final int[] ATTRS_16842804_21 = {16842804, 2130903104, 2130903105, 2130903106, 2130903107, 2130903108, 2130903354, 2130903355,
            2130903356, 2130903357, 2130903359, 2130903360, 2130903361, 2130903362, 2130903415, 2130903437,
            2130903446, 2130903535, 2130903611, 2130903905, 2130903939};
    public static final int ATTRS_16842804_21_INDEX_1 = 1;
    public static final int ATTRS_16842804_21_INDEX_2 = 2;
    public static final int ATTRS_16842804_21_INDEX_3 = 3;
    public static final int ATTRS_16842804_21_INDEX_4 = 4;
    public static final int ATTRS_16842804_21_INDEX_5 = 5;
    public static final int ATTRS_16842804_21_INDEX_6 = 6;
    public static final int ATTRS_16842804_21_INDEX_7 = 7;
    public static final int ATTRS_16842804_21_INDEX_8 = 8;
    public static final int ATTRS_16842804_21_INDEX_9 = 9;
    public static final int ATTRS_16842804_21_INDEX_10 = 10;
    public static final int ATTRS_16842804_21_INDEX_11 = 11;
    public static final int ATTRS_16842804_21_INDEX_12 = 12;
    public static final int ATTRS_16842804_21_INDEX_13 = 13;
    public static final int ATTRS_16842804_21_INDEX_14 = 14;
    public static final int ATTRS_16842804_21_INDEX_17 = 17;
    public static final int ATTRS_16842804_21_INDEX_18 = 18;

    public static final int[] ATTRS_16842839_127 = {16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
            2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
            2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
            2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
            2130903073, 2130903074, 2130903079, 2130903084, 2130903085, 2130903086, 2130903087, 2130903103,
            2130903143, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903170, 2130903171,
            2130903193, 2130903202, 2130903253, 2130903254, 2130903255, 2130903256, 2130903257, 2130903258,
            2130903259, 2130903266, 2130903267, 2130903274, 2130903300, 2130903342, 2130903343, 2130903344,
            2130903347, 2130903349, 2130903364, 2130903365, 2130903367, 2130903368, 2130903369, 2130903471,
            2130903488, 2130903614, 2130903615, 2130903616, 2130903617, 2130903620, 2130903621, 2130903622,
            2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903728, 2130903729,
            2130903730, 2130903751, 2130903753, 2130903768, 2130903770, 2130903771, 2130903772, 2130903795,
            2130903798, 2130903799, 2130903800, 2130903829, 2130903830, 2130903872, 2130903916, 2130903918,
            2130903919, 2130903920, 2130903922, 2130903923, 2130903924, 2130903925, 2130903933, 2130903934,
            2130903981, 2130903982, 2130903983, 2130903984, 2130904014, 2130904028, 2130904029, 2130904030,
            2130904031, 2130904032, 2130904033, 2130904034, 2130904035, 2130904036, 2130904037};
    /**
     * Only positions 0, 1, 86 and 116 through 126 have constants. For example, INDEX_116 reads
     * 2130904014 and INDEX_126 reads the last element, 2130904037.
     */
    public static final int ATTRS_16842839_127_INDEX_0 = 0;
    public static final int ATTRS_16842839_127_INDEX_1 = 1;
    public static final int ATTRS_16842839_127_INDEX_86 = 86;
    public static final int ATTRS_16842839_127_INDEX_116 = 116;
    public static final int ATTRS_16842839_127_INDEX_117 = 117;
    public static final int ATTRS_16842839_127_INDEX_118 = 118;
    public static final int ATTRS_16842839_127_INDEX_119 = 119;
    public static final int ATTRS_16842839_127_INDEX_120 = 120;
    public static final int ATTRS_16842839_127_INDEX_121 = 121;
    public static final int ATTRS_16842839_127_INDEX_122 = 122;
    public static final int ATTRS_16842839_127_INDEX_123 = 123;
    public static final int ATTRS_16842839_127_INDEX_124 = 124;
    public static final int ATTRS_16842839_127_INDEX_125 = 125;
    public static final int ATTRS_16842839_127_INDEX_126 = 126;

    /**
     * A single id, read through its constant at 0.
     */
    public static final int[] ATTRS_2130903088_1 = {2130903088};
    public static final int ATTRS_2130903088_1_INDEX_0 = 0;

    /**
     * Shares its first id, 16843173, with ATTRS_16843173_2 further down. Neither array has
     * position constants.
     */
    public static final int[] ATTRS_16843173_5 = {16843173, 16843551, 16844359, 2130903089, 2130903531};

    /**
     * Constants cover all four positions.
     */
    public static final int[] ATTRS_16843015_4 = {16843015, 2130903165, 2130903172, 2130903173};
    public static final int ATTRS_16843015_4_INDEX_0 = 0;
    public static final int ATTRS_16843015_4_INDEX_1 = 1;
    public static final int ATTRS_16843015_4_INDEX_2 = 2;
    public static final int ATTRS_16843015_4_INDEX_3 = 3;

    /**
     * Has no position constants.
     */
    public static final int[] ATTRS_2130903099_8 = {2130903099, 2130903100, 2130903124, 2130903252, 2130903358, 2130903450, 2130903828, 2130903951};

    /**
     * Holds seven consecutive ids and has no position constants.
     */
    public static final int[] ATTRS_2130903438_7 = {2130903438, 2130903439, 2130903440, 2130903441, 2130903442, 2130903443, 2130903444};

    /**
     * Holds ten ids and has no position constants.
     */
    public static final int[] ATTRS_16844082_10 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903436, 2130903445, 2130903446, 2130903447,
            2130904008};

    /**
     * Holds the same ids as ATTRS_16842755_2 plus 16842960 in the middle. 16842961 is therefore at
     * position 2 here but at position 1 in the two-element array.
     */
    public static final int[] ATTRS_16842755_3 = {16842755, 16842960, 16842961};

    public static final int[] ATTRS_16842755_2 = {16842755, 16842961};

    /**
     * Holds twelve ids and has no position constants.
     */
    public static final int[] ATTRS_16843165_12 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};

    public static final int[] ATTRS_16843173_2 = {16843173, 16844052};

    /**
     * Constants cover all nine positions. ATTRS_16842927_30 starts with the same id but continues
     * differently from position 1 on.
     */
    public static final int[] ATTRS_16842927_9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903346, 2130903348, 2130903668, 2130903813};
    public static final int ATTRS_16842927_9_INDEX_0 = 0;
    public static final int ATTRS_16842927_9_INDEX_1 = 1;
    public static final int ATTRS_16842927_9_INDEX_2 = 2;
    public static final int ATTRS_16842927_9_INDEX_3 = 3;
    public static final int ATTRS_16842927_9_INDEX_4 = 4;
    public static final int ATTRS_16842927_9_INDEX_5 = 5;
    public static final int ATTRS_16842927_9_INDEX_6 = 6;
    public static final int ATTRS_16842927_9_INDEX_7 = 7;
    public static final int ATTRS_16842927_9_INDEX_8 = 8;

    /**
     * Has no position constants. ATTRS_16842931_1 holds only its first id, at position 0.
     */
    public static final int[] ATTRS_16842931_4 = {16842931, 16842996, 16842997, 16843137};

    /**
     * Constants cover both positions.
     */
    public static final int[] ATTRS_16843436_2 = {16843436, 16843437};
    public static final int ATTRS_16843436_2_INDEX_0 = 0;
    public static final int ATTRS_16843436_2_INDEX_1 = 1;

    /**
     * Five of these ids also appear in ATTRS_16842754_23, each one place later. For example,
     * 16842766 is at 0 here and at 1 there, and 16843230 is at 4 here and at 5 there. 16843232 at
     * position 5 appears only here.
     */
    public static final int[] ATTRS_16842766_6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int ATTRS_16842766_6_INDEX_0 = 0;
    public static final int ATTRS_16842766_6_INDEX_1 = 1;
    public static final int ATTRS_16842766_6_INDEX_2 = 2;
    public static final int ATTRS_16842766_6_INDEX_3 = 3;
    public static final int ATTRS_16842766_6_INDEX_4 = 4;
    public static final int ATTRS_16842766_6_INDEX_5 = 5;

    /**
     * Constants cover all 23 positions, 0 through 22.
     */
    public static final int[] ATTRS_16842754_23 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903090, 2130903284,
            2130903481, 2130903482, 2130903711, 2130903811, 2130903986};
    public static final int ATTRS_16842754_23_INDEX_0 = 0;
    public static final int ATTRS_16842754_23_INDEX_1 = 1;
    public static final int ATTRS_16842754_23_INDEX_2 = 2;
    public static final int ATTRS_16842754_23_INDEX_3 = 3;
    public static final int ATTRS_16842754_23_INDEX_4 = 4;
    public static final int ATTRS_16842754_23_INDEX_5 = 5;
    public static final int ATTRS_16842754_23_INDEX_6 = 6;
    public static final int ATTRS_16842754_23_INDEX_7 = 7;
    public static final int ATTRS_16842754_23_INDEX_8 = 8;
    public static final int ATTRS_16842754_23_INDEX_9 = 9;
    public static final int ATTRS_16842754_23_INDEX_10 = 10;
    public static final int ATTRS_16842754_23_INDEX_11 = 11;
    public static final int ATTRS_16842754_23_INDEX_12 = 12;
    public static final int ATTRS_16842754_23_INDEX_13 = 13;
    public static final int ATTRS_16842754_23_INDEX_14 = 14;
    public static final int ATTRS_16842754_23_INDEX_15 = 15;
    public static final int ATTRS_16842754_23_INDEX_16 = 16;
    public static final int ATTRS_16842754_23_INDEX_17 = 17;
    public static final int ATTRS_16842754_23_INDEX_18 = 18;
    public static final int ATTRS_16842754_23_INDEX_19 = 19;
    public static final int ATTRS_16842754_23_INDEX_20 = 20;
    public static final int ATTRS_16842754_23_INDEX_21 = 21;
    public static final int ATTRS_16842754_23_INDEX_22 = 22;

    /**
     * Only positions 1, 5, 7 and 8 have constants.
     */
    public static final int[] ATTRS_16842926_9 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903757, 2130903860};
    public static final int ATTRS_16842926_9_INDEX_1 = 1;
    public static final int ATTRS_16842926_9_INDEX_5 = 5;
    public static final int ATTRS_16842926_9_INDEX_7 = 7;
    public static final int ATTRS_16842926_9_INDEX_8 = 8;

    /**
     * Positions 0 and 2 have constants; position 1, holding 16843465, has none.
     */
    public static final int[] ATTRS_16843126_3 = {16843126, 16843465, 2130903719};
    public static final int ATTRS_16843126_3_INDEX_0 = 0;
    public static final int ATTRS_16843126_3_INDEX_2 = 2;

    /**
     * A single id with no position constant.
     */
    public static final int[] ATTRS_2130903849_1 = {2130903849};

    public static final int[] ATTRS_2130903721_2 = {2130903721, 2130903727};
    public static final int ATTRS_2130903721_2_INDEX_0 = 0;
    public static final int ATTRS_2130903721_2_INDEX_1 = 1;

    /**
     * Constants cover all 17 positions.
     */
    public static final int[] ATTRS_16842970_17 = {16842970, 16843039, 16843296, 16843364, 2130903238, 2130903275, 2130903337, 2130903453,
            2130903483, 2130903536, 2130903765, 2130903766, 2130903793, 2130903794, 2130903861, 2130903869,
            2130904020};
    public static final int ATTRS_16842970_17_INDEX_0 = 0;
    public static final int ATTRS_16842970_17_INDEX_1 = 1;
    public static final int ATTRS_16842970_17_INDEX_2 = 2;
    public static final int ATTRS_16842970_17_INDEX_3 = 3;
    public static final int ATTRS_16842970_17_INDEX_4 = 4;
    public static final int ATTRS_16842970_17_INDEX_5 = 5;
    public static final int ATTRS_16842970_17_INDEX_6 = 6;
    public static final int ATTRS_16842970_17_INDEX_7 = 7;
    public static final int ATTRS_16842970_17_INDEX_8 = 8;
    public static final int ATTRS_16842970_17_INDEX_9 = 9;
    public static final int ATTRS_16842970_17_INDEX_10 = 10;
    public static final int ATTRS_16842970_17_INDEX_11 = 11;
    public static final int ATTRS_16842970_17_INDEX_12 = 12;
    public static final int ATTRS_16842970_17_INDEX_13 = 13;
    public static final int ATTRS_16842970_17_INDEX_14 = 14;
    public static final int ATTRS_16842970_17_INDEX_15 = 15;
    public static final int ATTRS_16842970_17_INDEX_16 = 16;

    /**
     * 16843126 sits at position 1 here and at 0 in ATTRS_16843126_3. 2130903752 sits at 4 here, at
     * 22 in ATTRS_2130903110_29 and at 17 in ATTRS_16842927_30.
     */
    public static final int[] ATTRS_16842930_5 = {16842930, 16843126, 16843131, 16843362, 2130903752};
    public static final int ATTRS_16842930_5_INDEX_0 = 0;
    public static final int ATTRS_16842930_5_INDEX_1 = 1;
    public static final int ATTRS_16842930_5_INDEX_2 = 2;
    public static final int ATTRS_16842930_5_INDEX_3 = 3;
    public static final int ATTRS_16842930_5_INDEX_4 = 4;

    // Same ids as ATTRS_16843036_6, kept as a separate array.
    public static final int[] ATTRS_16843036_6_DUPLICATE = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * A single id with no position constant.
     */
    public static final int[] ATTRS_16843161_1 = {16843161};

    /**
     * Holds 14 ids and has no position constants.
     */
    public static final int[] ATTRS_16843044_14 = {16843044, 16843045, 16843074, 2130903816, 2130903835, 2130903870, 2130903871, 2130903873,
            2130903957, 2130903958, 2130903959, 2130903990, 2130903997, 2130903998};

    /**
     * Constants cover positions 0 to 2 and 10 to 15. Positions 3 to 9 have none.
     */
    public static final int[] ATTRS_16842901_16 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903437, 2130903446, 2130903905, 2130903939};
    public static final int ATTRS_16842901_16_INDEX_0 = 0;
    public static final int ATTRS_16842901_16_INDEX_1 = 1;
    public static final int ATTRS_16842901_16_INDEX_2 = 2;
    public static final int ATTRS_16842901_16_INDEX_10 = 10;
    public static final int ATTRS_16842901_16_INDEX_11 = 11;
    public static final int ATTRS_16842901_16_INDEX_12 = 12;
    public static final int ATTRS_16842901_16_INDEX_13 = 13;
    public static final int ATTRS_16842901_16_INDEX_14 = 14;
    public static final int ATTRS_16842901_16_INDEX_15 = 15;

    /**
     * Constants cover every position except 1, which holds 16843072. The run 2130903285 to
     * 2130903290 sits at positions 5 to 10 here but at 3 to 8 in ATTRS_2130903110_29.
     */
    public static final int[] ATTRS_16842927_30 = {16842927, 16843072, 2130903166, 2130903246, 2130903247, 2130903285, 2130903286, 2130903287,
            2130903288, 2130903289, 2130903290, 2130903629, 2130903630, 2130903661, 2130903669, 2130903702,
            2130903703, 2130903752, 2130903862, 2130903863, 2130903864, 2130903969, 2130903971, 2130903972,
            2130903973, 2130903974, 2130903975, 2130903976, 2130903977, 2130903978};
    public static final int ATTRS_16842927_30_INDEX_0 = 0;
    public static final int ATTRS_16842927_30_INDEX_2 = 2;
    public static final int ATTRS_16842927_30_INDEX_3 = 3;
    public static final int ATTRS_16842927_30_INDEX_4 = 4;
    public static final int ATTRS_16842927_30_INDEX_5 = 5;
    public static final int ATTRS_16842927_30_INDEX_6 = 6;
    public static final int ATTRS_16842927_30_INDEX_7 = 7;
    public static final int ATTRS_16842927_30_INDEX_8 = 8;
    public static final int ATTRS_16842927_30_INDEX_9 = 9;
    public static final int ATTRS_16842927_30_INDEX_10 = 10;
    public static final int ATTRS_16842927_30_INDEX_11 = 11;
    public static final int ATTRS_16842927_30_INDEX_12 = 12;
    public static final int ATTRS_16842927_30_INDEX_13 = 13;
    public static final int ATTRS_16842927_30_INDEX_14 = 14;
    public static final int ATTRS_16842927_30_INDEX_15 = 15;
    public static final int ATTRS_16842927_30_INDEX_16 = 16;
    public static final int ATTRS_16842927_30_INDEX_17 = 17;
    public static final int ATTRS_16842927_30_INDEX_18 = 18;
    public static final int ATTRS_16842927_30_INDEX_19 = 19;
    public static final int ATTRS_16842927_30_INDEX_20 = 20;
    public static final int ATTRS_16842927_30_INDEX_21 = 21;
    public static final int ATTRS_16842927_30_INDEX_22 = 22;
    public static final int ATTRS_16842927_30_INDEX_23 = 23;
    public static final int ATTRS_16842927_30_INDEX_24 = 24;
    public static final int ATTRS_16842927_30_INDEX_25 = 25;
    public static final int ATTRS_16842927_30_INDEX_26 = 26;
    public static final int ATTRS_16842927_30_INDEX_27 = 27;
    public static final int ATTRS_16842927_30_INDEX_28 = 28;
    public static final int ATTRS_16842927_30_INDEX_29 = 29;

    /**
     * Only the first and last positions, 0 and 4, have constants.
     */
    public static final int[] ATTRS_16842752_5 = {16842752, 16842970, 2130903723, 2130903726, 2130903949};
    public static final int ATTRS_16842752_5_INDEX_0 = 0;
    public static final int ATTRS_16842752_5_INDEX_4 = 4;

    /**
     * Constants cover all three positions.
     */
    public static final int[] ATTRS_16842964_3 = {16842964, 2130903119, 2130903120};
    public static final int ATTRS_16842964_3_INDEX_0 = 0;
    public static final int ATTRS_16842964_3_INDEX_1 = 1;
    public static final int ATTRS_16842964_3_INDEX_2 = 2;

    /**
     * 16842960 is at position 0 here. It is at 1 in ATTRS_16842755_3 and ATTRS_16842766_6, and at
     * 2 in ATTRS_16842754_23. Each array's own constant must be used to find it.
     */
    public static final int[] ATTRS_16842960_3 = {16842960, 16842994, 16842995};
    public static final int ATTRS_16842960_3_INDEX_0 = 0;
    public static final int ATTRS_16842960_3_INDEX_1 = 1;
    public static final int ATTRS_16842960_3_INDEX_2 = 2;
}
