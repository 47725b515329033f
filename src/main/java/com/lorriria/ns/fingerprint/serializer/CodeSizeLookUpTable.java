/*
 * Lists which widths a serialized grid may have for each height from 0 to 177, as an array indexed
 * by height. A null row means no grid of that height is accepted. Each single-entry row holds the
 * height itself, giving a square grid; only heights 8, 12 and 16 list several widths. The version
 * 1 and version 2 serializers read it when their classes load, to derive width and height bounds.
 * They read it again in checkVersion to accept or reject a header's width for its height.
 */
package com.lorriria.ns.fingerprint.serializer;

/**
 * Lookups go by height: row 8 gives {18, 32}, row 16 gives {16, 36, 48}, and row 9 gives null. The
 * last index is 177, so the array length is 178; subtracting one gives the serializers' maximum
 * height of 177. The largest entry anywhere, also 177, becomes their maximum width. Heights 0 to 7
 * are all null, which agrees with the minimum height of 8, and the smallest listed width is 10,
 * which agrees with the minimum width. An index above 177 would throw, so callers must range-check
 * the height first, as checkVersion does.
 */
interface CodeSizeLookUpTable {
	/**
	 * Indexes are heights. If it does not contain a valid height, it is <code>null</code>.
	 */
    //@formatter:off
	public static final int[][] ANY_SYMBOL_WIDTHS_LUT = new int[][] { 
		null,							// 0: invalid
		null,							// 1: invalid
		null,							// 2: invalid
		null,							// 3: invalid
		null,							// 4: invalid
		null,							// 5: invalid
		null,							// 6: invalid
		null,							// 7: invalid
		new int[] {   18,    32 },		// 8
		null,							// 9: invalid
        new int[] {   10         },     // 10
        null,                           // 11: invalid
		new int[] {   12,    26,   36 }, // 12
		null,							// 13: invalid
		new int[] {   14         },     // 14
		null,							// 15: invalid
		new int[] {   16,    36,   48 }, // 16
		null,							// 17: invalid
		new int[] {   18         },     // 18
		null,							// 19: invalid
		new int[] {   20         },     // 20
		new int[] {   21         },     // 21
		new int[] {   22         },     // 22
		null,                           // 23: invalid
		new int[] {   24         },     // 24
		new int[] {   25         },     // 25
		new int[] {   26         },     // 26
        null,                           // 27: invalid
        null,                           // 28: invalid
        new int[] {   29         },     // 29
        null,                           // 30: invalid
        null,                           // 31: invalid
        new int[] {   32         },     // 32
        new int[] {   33         },     // 33
        null,                           // 34: invalid
        null,                           // 35: invalid
        new int[] {   36         },     // 36
        new int[] {   37         },     // 37
        null,                           // 38: invalid
        null,                           // 39: invalid
        new int[] {   40         },     // 40
        new int[] {   41         },     // 41
        null,                           // 42: invalid
        null,                           // 43: invalid
        new int[] {   44         },     // 44
        new int[] {   45         },     // 45
        null,                           // 46: invalid
        null,                           // 47: invalid
        new int[] {   48         },     // 48
        new int[] {   49         }, 	// 49
        null,							// 50: invalid
        null,                           // 51: invalid
        new int[] {   52         }, 	// 52
        new int[] {   53         }, 	// 53
        null,							// 54: invalid
        null,                           // 55: invalid
        null,                           // 56: invalid
        new int[] {   57         },     // 57
        null,							// 58: invalid
        null,                           // 59: invalid
        null,                           // 60: invalid
        new int[] {   61         },     // 61
        null,                           // 62: invalid
        null,                           // 63: invalid
        new int[] {   64         },     // 64
        new int[] {   65         },     // 65
        null,                           // 66: invalid
        null,                           // 67: invalid
        null,                           // 68: invalid
        new int[] {   69         }, 	// 69
        null,							// 70: invalid
        null,                           // 71: invalid
        new int[] {   72         }, 	// 72
        new int[] {   73         }, 	// 73
        null,							// 74: invalid
        null,                           // 75: invalid
        null,							// 76: invalid
        new int[] {   77         }, 	// 77
        null,							// 78: invalid
        null,                           // 79: invalid
        new int[] {   80         }, 	// 80
        new int[] {   81         }, 	// 81
        null,							// 82: invalid
        null,                           // 83: invalid
        null,							// 84: invalid
        new int[] {   85         }, 	// 85
        null,							// 86: invalid
        null,                           // 87: invalid
        new int[] {   88         }, 	// 88
        new int[] {   89         }, 	// 89
        null,							// 90: invalid
        null,                           // 91: invalid
        null,							// 92: invalid
        new int[] {   93         },     // 93
        null,							// 94: invalid
        null,                           // 95: invalid
        new int[] {   96         }, 	// 96
        new int[] {   97         },     // 97
        null,							// 98: invalid
        null,                           // 99: invalid
        null,                           // 100: invalid
        new int[] {  101         },     // 101
        null,							// 102: invalid
        null,                           // 103: invalid
        new int[] {  104         }, 	// 104
        new int[] {  105         },     // 105
        null,							// 106: invalid
        null,                           // 107: invalid
        null,                           // 108: invalid
        new int[] {  109         },     // 109
        null,							// 110: invalid
        null,                           // 111: invalid
        null,                           // 112: invalid
        new int[] {  113         },     // 113
        null,							// 114: invalid
        null,                           // 115: invalid
        null,                           // 116: invalid
        new int[] {  117         },     // 117
        null,							// 118: invalid
        null,                           // 119: invalid
        new int[] {  120         }, 	// 120
        new int[] {  121         }, 	// 121
        null,							// 122: invalid
        null,                           // 123: invalid
        null,							// 124: invalid
        new int[] {  125         }, 	// 125
        null,							// 126: invalid
        null,							// 127: invalid
        null,							// 128: invalid
		new int[] {  129         }, 	// 129
		null,							// 130: invalid
        null,                           // 131: invalid
        new int[] {  132         }, 	// 132
        new int[] {  133         }, 	// 133
        null,							// 134: invalid
        null,                           // 135: invalid
        null,							// 136: invalid
        new int[] {  137         }, 	// 137
		null,							// 138: invalid
		null,							// 139: invalid
		null,							// 140: invalid
		new int[] {  141         }, 	// 141
		null,							// 142: invalid
		null,							// 143: invalid
		new int[] {  144         }, 	// 144
		new int[] {  145         }, 	// 145
		null,							// 146: invalid
		null,							// 147: invalid
		null,							// 148: invalid
		new int[] {  149         }, 	// 149
		null,							// 150: invalid
		null,							// 151: invalid
		null,							// 152: invalid
		new int[] {  153         }, 	// 153
		null,							// 154: invalid
		null,							// 155: invalid
		null,							// 156: invalid
		new int[] {  157         }, 	// 157
		null,							// 158: invalid
		null,							// 159: invalid
		null,							// 160: invalid
		new int[] {  161         }, 	// 161
		null,							// 162: invalid
		null,							// 163: invalid
		null,							// 164: invalid
		new int[] {  165         }, 	// 165
		null,							// 166: invalid
		null,							// 167: invalid
		null,							// 168: invalid
		new int[] {  169         }, 	// 169
		null,							// 170: invalid
		null,							// 171: invalid
		null,							// 172: invalid
		new int[] {  173         }, 	// 173
		null,							// 174: invalid
		null,							// 175: invalid
		null,							// 176: invalid
		new int[] {  177         }, 	// 177
	};
    //@formatter:on
}
