package com.jalnorio.mediaplayer;

/**
 * Parses an H.264 sequence parameter set and replaces the 1920x1080 defaults with the decoded
 * frame size. Fields that do not affect the size are still read, because every field moves the bit
 * position.
 */
class SpsParser extends BitReader {
	int height = 1080;
	int width = 1920;
	
	SpsParser(byte[] data) {
		super(data);
		runSafely();
	}

	@Override
	void parse() {
		if(data != null) {
			/*
			 * nal_unit:
			 * forbidden_zero_bit		f(1), 禁止位，值=0
			 * nal_ref_idc				u(2), 指示这个NALU的重要性，如为‘00’，则这个NALU可以扔掉而对参考帧无影响
			 * nal_unit_type			u(5), 值=7指示序列参数 NAL 单元
			 */
			
			readBits(1+2+5);
			
			/* 
			 * rbsp (raw byte sequence payload):
			 * profile_idc					u(8), 如果值为:66,则表示Profile=Baseline,77--表示Profile=Main,100--表示Profile=High
			 * 
			 * 7.3.2.1.1 set flags:
			 * constraint_set0_flag		u(1),
			 * constraint_set1_flag		u(1), 
			 * constraint_set2_flag		u(1), 
			 * constraint_set3_flag		u(1), 
			 * constraint_set4_flag		u(1), 
			 * reserved_zero_3bits		u(3),
			 * 
			 * level_idc					u(8)
			 */
			
			int profileId = readBits(8);
			// These are the five constraint flags and the three reserved bits. Then level_idc is
			// read.
			readBits(1);
			readBits(1);
			readBits(1);
			readBits(1);
			readBits(1);
			readBits(3);
			readBits(8);
			
			/*
			 * ue(v) seq_parameter_set_id, Exp-Golomb coded
			 */
			readUnsignedExpGolomb();
			// Only these profile_idc values carry the chroma format and bit-depth fields. For
			// other profiles they are absent, and reading them would shift every later field.
			if(profileId == 100 || profileId == 110 || profileId == 122 || profileId == 244 || profileId == 44 || profileId == 83 || profileId == 86 || profileId == 118) {
				int chromaFormatIdc = readUnsignedExpGolomb();
				/*
                 chroma_format_idc  
                    0 monochroma  
                    1 4:2:0  
                    2 4:2:2  
                    3 4:4:4  
                 */ 
				if(chromaFormatIdc == 3) {
					// separate_colour_plane_flag is present only when chroma_format_idc is 4:4:4.
					readBits(1);
				}
				 
				// bit_depth_luma_minus8, then bit_depth_chroma_minus8.
				readUnsignedExpGolomb();
				readUnsignedExpGolomb();
				readBits(1);
				 
				// When this bit is set, one bit is read per list: 12 for 4:4:4 and 8 otherwise,
				// followed by that list's data whenever its bit is set.
				int isQpPrimeYZeroTransformBypass = readBits(1);
				if(isQpPrimeYZeroTransformBypass > 0) {
					for(int i = 0; i < (chromaFormatIdc != 3 ? 8: 12); i++)  {
						 if(readBits(1) > 0) {
							 skipScalingList(i < 6 ? 16 : 64);
						 }
					}
				}
			}
			
            /*
             log2_max_frame_num_minus4 
             */
            readUnsignedExpGolomb();
            
            /* 
                pic_order_cnt_type 
                 
                 pic_order_cnt_type为0时 
                 此句法元素指定处理帧的序号的方法,其值应在0到12范围内,请参见7.4.2.1节。log2_max_pic_order_cnt_ lsb_minus4加4指定frame_num句法元素的值,  
                 解码过程如下: 
                      log2_max_pic_order_cnt_ lsb_minus4在0到12的范围内。 
                      当 pic_order_cnt_type 等于 0, 符号 MaxPicOrderCntLsb 表示 2( log2_max_pic_order_cnt_ lsb_minus4 + 4 )  
                 
                 
                 pic_order_cnt_type为1时 
                 此句法元素指定处理帧的序号的方法,其值应在0到2范围内,请参见7.4.2.1节。下面这个值在处理帧的序号时使用。  
                 如果值为0 表示句法元素delta_pic_order_always_zero_flag存在于片头中,值为1表示句法元素  
                 delta_pic_order_always_zero_flag不在片头中出现,值2表示不传送字段,且在解码顺序中的各帧是显示顺序的一个拷贝。  

             */
            int picOrderCntType = readUnsignedExpGolomb();
            
            // Type 0 carries log2_max_pic_order_cnt_lsb_minus4. Type 1 carries the list below.
            // Type 2 carries nothing.
            if(picOrderCntType == 0) {
                readUnsignedExpGolomb();
            } else if (picOrderCntType == 1) {
                // The loop count comes from the stream itself, so a large value makes this read
                // many signed codes.
                readBits(1);
                readSignedExpGolomb();
                readSignedExpGolomb();
                int numRefFramesInPicOrderCntCycle = readUnsignedExpGolomb();
                for(int i=0; i<numRefFramesInPicOrderCntCycle; i++) {
                    readSignedExpGolomb();
                }
            }
            
			/*
			 * ue(v) num_ref_frames
			 * u(1) gaps_in_frame_num_value_allowed_flag
			 */
            readUnsignedExpGolomb();
            // gaps_in_frame_num_value_allowed_flag.
            readBits(1);
            
            /*
             * ue(v) pic_width_in_mbs_minus1,			视频图像宽度
			 * ue(v) pic_height_in_map_units_minus1,	视频图像高度
			 * u(1) frame_mbs_only_flag,				读取1比特标志位
			 */
            int picWidthInMbsMinus1 = readUnsignedExpGolomb();
            int picHeightInMapUnitsMinus1 = readUnsignedExpGolomb();
            int frameMbsOnlyFlag = readBits(1);
            

            // mb_adaptive_frame_field_flag is present only for streams that are not frame-only.
            if(frameMbsOnlyFlag == 0) {
                readBits(1);
            }
			
            /*
             * direct_8x8_inference_flag
             */
            readBits(1);
            
            // The offsets stay 0 when frame_cropping_flag is clear, so the uncropped macroblock
            // size is used.
            int frameCropLeftOffset=0;
            int frameCropRightOffset=0;
            int frameCropTopOffset=0;
            int frameCropBottomOffset=0;
            /*
             * u(1) frame_cropping_flag,
			 * frame_crop_left_offset	= ue(v)
			 * frame_crop_right_offset	= ue(v)
			 * frame_crop_top_offset	= ue(v)
			 * frame_crop_bottom_offset	= ue(v)
             */
           int frameCroppingFlag = readBits(1);
           if(frameCroppingFlag > 0) {
               frameCropLeftOffset = readUnsignedExpGolomb();
               frameCropRightOffset = readUnsignedExpGolomb();
               frameCropTopOffset = readUnsignedExpGolomb();
               frameCropBottomOffset = readUnsignedExpGolomb();
           }
           
           // Height in pixels. For example, 67 plus 1 gives 68 map units, times 16 is 1088 for a
           // frame-only stream. Bottom crop 4 times 2 gives 1088 - 8 = 1080. Interlaced streams
           // double the map units. The factor 2 on crop offsets is the 4:2:0 crop unit.
           int expGolombDecodedFrameHeight = picHeightInMapUnitsMinus1 + 1;
           expGolombDecodedFrameHeight = (2-frameMbsOnlyFlag)*(expGolombDecodedFrameHeight) * 16;
           expGolombDecodedFrameHeight = expGolombDecodedFrameHeight-( frameCropBottomOffset * 2 ) - ( frameCropTopOffset * 2 );
           
           // Width in pixels. For example, 119 plus 1 gives 120 macroblocks, times 16 is 1920,
           // with no cropping.
           int expGolombDecodedFrameWidth = picWidthInMbsMinus1 + 1;
           expGolombDecodedFrameWidth = expGolombDecodedFrameWidth * 16;
           expGolombDecodedFrameWidth = expGolombDecodedFrameWidth - (frameCropLeftOffset * 2) - (frameCropRightOffset * 2);
           
           height = expGolombDecodedFrameWidth; //注意这里反了
           width = expGolombDecodedFrameHeight;
           
		}//end if(data != null)
	}
	
	
	 // Read an exp-golomb-coded value, signed or unsigned (codeword to code number)
    private int readExpGolomb(boolean signed) {
        // Decodes one Exp-Golomb codeword. For example, 00111 has 2 leading zeros, giving binary
        // 111 = 7, minus 1 = 6.
        int leadingZeroBits = 0;
        
        // Read leading zero bits
        boolean bit = false;
        // Counts zeros up to the first 1 bit. A run of zeros with no 1 keeps this loop reading.
        while(! ( bit = (readBit() == 1) ) ) {
            leadingZeroBits ++;
        }
        
        // Read the value
        int val = 1;
        for(int i=0; i<leadingZeroBits; i++) {
            val <<=1;
            val |= readBit();
        }
        val --;
        
        // This maps code numbers to signed values. 6 becomes ceil(3) and is negated to -3 because
        // it is even. 5 becomes +3, and 0 stays 0.
        if(signed) {
            int value = (int)Math.ceil(val/2.0);
            if(val % 2 == 0) {
                value = -value;
            }
            return value;
        }
        
        return val;
    }
    
    // Read past one scaling_list() of the given size (16 or 64 entries)
    private void skipScalingList(int size) {
        int lastScale = 8;
        int nextScale = 8;
        for(int j=0; j<size; j++) {
            if(nextScale != 0) {
                nextScale = (lastScale + readSignedExpGolomb() + 256) % 256;
            }
            lastScale = (nextScale == 0) ? lastScale : nextScale;
        }
    }
    
    // Read an unsigned exp-golomb-coded value (codeword to code number)
    // Used for most code numbers in the Sequence and Picture parameter set
    private int readUnsignedExpGolomb(){
        return readExpGolomb(false);
    }
    
    // Read a signed exp-golomb-coded value (codeword to code number)
    // Used for specified code numbers in the Sequence and Picture parameter set
    private int readSignedExpGolomb() {
        return readExpGolomb(true);
    }
}
