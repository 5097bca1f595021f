// Stand-in for an R8-merged static holder (not Glide): t is emoji2's internal MetadataListReader.read; only the members this app's merged code calls.
package com.bumptech.glide;

import java.nio.MappedByteBuffer;

public class c_2 {
    /**
     * This always returns null, unlike emoji2's reader.
     */
    public static Object t(MappedByteBuffer buffer) { return null; } // the font's MetadataList
}
