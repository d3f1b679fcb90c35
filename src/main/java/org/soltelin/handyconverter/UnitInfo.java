/*
 * Holds one unit row (id, category, name, attr, a type code, two numeric parameters and a
 * priority) and converts values between units. Numeric conversion picks a formula from the pair of
 * type codes and gives NaN for pairs it does not handle. Type 0x17 units instead convert digit
 * strings, using val1 as the radix. Equality and hashing depend on id alone, and ordering on
 * priority, then id. All eight fields survive a round trip through a Parcel.
 */
package org.soltelin.handyconverter;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;

public class UnitInfo implements Comparable<UnitInfo>, Parcelable {
	/**
	 * Bounds that pick the int, long or BigInteger formatting path in the String convertFrom.
	 */
	private static final BigInteger MIN_INTEGER = BigInteger.valueOf(Integer.MIN_VALUE);
	private static final BigInteger MAX_INTEGER = BigInteger.valueOf(Integer.MAX_VALUE);
	private static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);
	private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);
	
	private int id;
	private String category;
	private String name;
	private String attr;
	private int type;
    private double val1;
    private double val2;
    private int priority;
    
    /**
     * Builds a type 1 unit whose single factor is value; val2 stays 0.0.
     */
    public UnitInfo(int id, String category, String name, String attr, double value, int priority) {
    	this.id = id;
        this.category = category;
    	this.name = name;
    	// An empty attr is stored as null, so readers only need to test for null.
    	this.attr = (attr == null || attr.length() == 0) ? null : attr;
    	type = 1;
    	val1 = value;
    	this.priority = priority;
   }
    
	public UnitInfo(int id, String category, String name, String attr, int type, double val1, double val2, int priority) {
    	this.id = id;
    	this.category = category;
    	this.name = name;
    	this.attr = (attr == null || attr.length() == 0) ? null : attr;
    	this.type = type;
    	this.val1 = val1;
    	this.val2 = val2;
    	this.priority = priority;
    }
	
    public int id() { return id; }
    public String category() { return category; }
    public String name() { return name; }
    public String attr() { return attr; }
    public int type() { return type; }
    public boolean isType1() { return type == 1; }
    public boolean isRadix() { return type == 0x17; }
    public double val1() { return val1; }
    public double val2() { return val2; }
    public double value() { return val1; }
    public int priority() { return priority; }
    
    /**
     * A unit equal by id returns the input unchanged. Two type 1 units scale by the ratio of
     * factors: source val1 1000, target val1 1, input 5000 gives 1*5000/1000 = 5. Two type 0x20
     * units map linearly between their (val1, val2) pairs: source (32, 212), target (0, 100),
     * input 212 gives 0 + (212-32)*(0-100)/(32-212) = 100. A 0x15 and type 1 pair, in either
     * direction, gives val1*source.val1/fromValue. Any other pair gives NaN.
     */
    public double convertFrom(UnitInfo source, double fromValue) {
    	if (equals(source))
    		return fromValue;
    	else if (type == 1 && source.type == 1)
    		return val1 * fromValue / source.val1;
    	else if (type == 0x20 && source.type == 0x20)
    		return val1 + (fromValue - source.val1) * (val1 - val2) / (source.val1 - source.val2);
    	else if (type == 0x15 && source.type == 1)
    		return val1 * source.val1 / fromValue;
    	else if (type == 1 && source.type == 0x15)
    		return val1 * source.val1 / fromValue;
    	else
    		return Double.NaN;
    }
    
    /**
     * Both units must be type 0x17 with whole-number val1 values, which serve as radixes;
     * otherwise the result is null.
     */
    public String convertFrom(UnitInfo source, String fromValue) {
    	if (type != 0x17 || source.type != 0x17)
    		return null;
    	
    	int toRadix = (int) val1;
    	if (toRadix != val1)
    		return null;
    	
    	int fromRadix = (int) source.val1;
    	if (fromRadix != source.val1)
    		return null;
    	
    	try {
    		// A digit not valid in the source radix, a radix BigInteger rejects, or a null input
    		// throws, and the catch below turns that into null.
    		BigInteger value = new BigInteger(fromValue, fromRadix);
    		String str;
    		// Integer.toHexString, toOctalString and toBinaryString print negatives in two's
    		// complement, so -1 converted from base 10 to base 16 gives FFFFFFFF. Other radixes
    		// keep a minus sign.
    		if (value.compareTo(MIN_INTEGER) > 0 && value.compareTo(MAX_INTEGER) < 0) {
    			if (toRadix == 16)
    				str = Integer.toHexString(value.intValue());
    			else if (toRadix == 8)
    				str = Integer.toOctalString(value.intValue()); 
    			else if (toRadix == 2)
    				str = Integer.toBinaryString(value.intValue());
    			else
    				str = Integer.toString(value.intValue(), toRadix);
    		} else if (value.compareTo(MIN_LONG) > 0 && value.compareTo(MAX_LONG) < 0) {
    			// Past the int range the long formatters apply, so a negative value here prints as
    			// 64-bit two's complement in bases 16, 8 and 2. Past the long range,
    			// BigInteger.toString keeps a minus sign.
    			if (toRadix == 16)
    				str = Long.toHexString(value.longValue());
    			else if (toRadix == 8)
    				str = Long.toOctalString(value.longValue()); 
    			else if (toRadix == 2)
    				str = Long.toBinaryString(value.longValue());
    			else
    				str = Long.toString(value.longValue(), toRadix);
    		} else
    			str = value.toString(toRadix);
    		// Letter digits are upper-cased, so "ff" is returned as "FF".
    		return str.toUpperCase();
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * True only for a type 0x17 unit with a whole-number radix, when BigInteger can parse value in
     * that radix; every other type returns false.
     */
    public boolean isValid(String value) {
    	if (type == 0x17) {
        	try {
        		int radix = (int) val1;
        		if (radix != val1)
        			return false;
        		new BigInteger(value, radix);
    			return true;
    		} catch (Exception e) {
    			return false;
    		}
    	} else
    		return false;
    }
    
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds a fresh UnitInfo through the full constructor rather than calling super.clone.
		return new UnitInfo(id, category, name, attr, type, val1, val2, priority);
	}

	@Override
	public int compareTo(UnitInfo another) {
		// Higher priority sorts first, and equal priorities fall back to ascending id. For
		// example, ids 3 and 5 at priority 2 come before id 1 at priority 1, giving the order 3,
		// 5, 1.
		if (priority == another.priority)
			return (id < another.id) ? -1 : ((id > another.id) ? 1 : 0);
		return (priority > another.priority) ? -1 : ((priority < another.priority) ? 1 : 0);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof UnitInfo))
			return false;
		UnitInfo other = (UnitInfo) o;
		// Only id is compared, so two objects with the same id but different fields are equal;
		// hashCode returns id to stay consistent with this.
		return other.id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
	
    @Override
	public String toString() {
    	StringBuffer buf = new StringBuffer();
    	buf.append("Unit: id=");
    	buf.append(id);
    	buf.append(", category=");
    	buf.append(category);
    	buf.append(", name=");
    	buf.append(name);
    	return buf.toString();
    }

	private UnitInfo(Parcel source) {
		readFromParcel(source);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly, because Parcel values are read back
		// in the order they were written.
		dest.writeInt(id);
		dest.writeString(category);
		dest.writeString(name);
		dest.writeString(attr);
		dest.writeInt(type);
		dest.writeDouble(val1);
		dest.writeDouble(val2);
		dest.writeInt(priority);
	}

	private void readFromParcel(Parcel source) {
		id = source.readInt();
		category = source.readString();
		name = source.readString();
		attr = source.readString();
		type = source.readInt();
		val1 = source.readDouble();
		val2 = source.readDouble();
		priority = source.readInt();
	}
	
    /**
     * Parcelable needs this; createFromParcel rebuilds the unit through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UnitInfo> CREATOR = new Parcelable.Creator<UnitInfo>() {
		@Override
		public UnitInfo createFromParcel(Parcel source) {
			return new UnitInfo(source);
		}

		@Override
		public UnitInfo[] newArray(int size) {
			return new UnitInfo[size];
		}    	
    };
}
