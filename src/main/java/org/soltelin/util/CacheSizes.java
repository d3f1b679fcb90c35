/*
 * Estimates how many bytes an object takes in memory from fixed per-type sizes. sizeOfObject picks
 * a size by runtime type, and the map and iterable sizers call it back for each element, so nested
 * collections are summed recursively.
 */
package org.soltelin.util;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * 以Java虚拟机的标准推测和计算对象实例占用内存字节数。
 */
public class CacheSizes {
	/**
	 * 引用在内存中都占用4字节(VM默认32位)
	 */
	public static int sizeOfReference(){
		return 4;
	}
	/**
	 * 根据java对象类型推算其占用字节数。
	 */
	public static int sizeOfObject(Object obj){
		// Cacheable is tested first, so a Cacheable collection reports its own size; null and
		// unknown types count as one 4-byte reference.
		return obj == null ? 4 :
			obj instanceof Cacheable ? ((Cacheable) obj).getCachedSize() :
			obj instanceof String ? sizeOfString((String) obj) :
			obj instanceof Integer ? sizeOfInt() :
			obj instanceof Long ? sizeOfLong() :
			obj instanceof Character ? sizeOfChar() :
			obj instanceof Boolean ? sizeOfBoolean() :
			obj instanceof Date ? sizeOfDate() : 
			obj instanceof Iterable ? sizeOfIterable((Iterable) obj) :
			obj instanceof Map ? sizeOfMap((Map) obj) : 4; //缺省按引用计算
	}
	
	public static int sizeOfString(String string){
		// Two bytes per char plus 4, e.g. "abc" gives 3*2+4 = 10.
		return string == null ? 0 : (string.length() * 2) + 4;
	}
	
	public static int sizeOfInt(){
		return 4;
	}

	public static int sizeOfChar(){
		return 2;
	}

	public static int sizeOfBoolean(){
		return 1;
	}
	
	public static int sizeOfLong(){
		return 8;
	}

	public static int sizeOfDouble(){
		return 8;
	}

	public static int sizeOfDate(){
		return 12;
	}

	public static int sizeOfMap(Map map){
		if(map == null) return 0;
		// A 36-byte base plus every key and value; a map of "ab" to an Integer gives 36+8+4 = 48.
		int size = 36;
		for(Map.Entry e: (Set<Map.Entry>)map.entrySet()){
			size += sizeOfObject(e.getKey());
			size += sizeOfObject(e.getValue());
		}
		return size;
	}
	
	public static int sizeOfIterable(Iterable itr){
		if(itr == null) return 0;
		int size = 36;
		for(Object o: itr){
			size += sizeOfObject(o);
		}
		return size;
	}
}
