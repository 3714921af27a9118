/*
 * Splits a list into consecutive sublist views of the given size, with the last one possibly
 * shorter; for example, five items with size 2 give [0,2), [2,4) and [4,5).
 */
package com.evrizo.mobile.android;

import java.util.ArrayList;
import java.util.List;

public class ListChunker {
	public static <T> List<List<T>> chunk(List<T> list, int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("Invalid chunk size: " + size);
		}
		List<List<T>> chunkList = new ArrayList<List<T>>(list.size() / size);
		for (int i = 0; i < list.size(); i += size) {
			chunkList.add(list.subList(i, (i + size) >= list.size() ? list.size() : (i + size)));
		}
		return chunkList;
	}
}
