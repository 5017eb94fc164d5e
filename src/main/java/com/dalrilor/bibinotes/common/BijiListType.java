/*
 * Maps a paper type number, used as an array index, to the asset name prefix for that paper;
 * BitmapUtils.getPageBitmap adds a style to this prefix to find a page image.
 */
package com.dalrilor.bibinotes.common;

/**
 * Both arrays hold 27 entries, so valid indexes run from 0 to 26; any larger index throws.
 */
public class BijiListType {
	// 纸张类型
	public static final String[] __paper_name = { "Paper_A4P", "Paper_A4L",
			"Paper_A5P", "Paper_A5L", "Paper_A3L", "Paper_A3P", "Paper_A2",
			"Paper_B5P", "Paper_B5L", "Paper_B4P", "Paper_B4L", "", "",
			"Paper_Normal8K", "", "", "Paper_Normal16KP",
			"Paper_Normal16KL", "Paper_SNormal16K",
			"Paper_Normal32KP", "Paper_Normal32KL",
			"Paper_Special32KP", "Paper_Special32KL", "Paper_Lettler",
			"Paper_Legal", "Paper_Sticker", "PaperType_BigBoard" };

	// 纸张类型
	public static final String[] __paper_type = { "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "" };

}
