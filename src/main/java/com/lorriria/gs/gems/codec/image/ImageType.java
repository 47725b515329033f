package com.lorriria.gs.gems.codec.image;

public enum ImageType {

	// 8b/pix : 1 channel
	BYTE_8,

	// RGB is packed like this: Int = R8+G8+B8+X8
	// 32b/pix :  X
	INT_32,
	
	// YUV with subsampling
	BYTE_YUV_420,
	
	// raw 10b : 1channel on uint16_t
	SHORT_RAW_RGGB,
	SHORT_RAW_GRBG,
	SHORT_RAW_GBRG,
	SHORT_RAW_BGGR,
	
	// RGB is packed like this: Int = R6+G6+B6+X14
	// 18b/pix : RGB (Int format)  ******  TO BE VERIFIED ********
	INT_RGB_3X6,
	
	// RGB is packed like this: Int = R8+G8+B8+X8
	// 24b/pix : RGB (Int format)
	INT_RGB_3X8,
	
	// RGB is packed like this: Int = R8+G8+B8+X8
	// 32b/pix : XRGB (Int format)
	INT_YRGB_4X8,
	
	// RGB is packed like this: R=R32+R35+R56..., etc
	// 56b/pix : RGB (Long format with 3x7bit)
	LONG_8X7,
	
	// GLES
	INT_GLES,
}
