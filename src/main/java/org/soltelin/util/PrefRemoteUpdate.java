/*
 * Applies preference changes described in XML. Each pref element opens an editor on the named
 * SharedPreferences file, child prefset, prefdel and prefclear elements change it, and the closing
 * pref tag commits. The stream and string overloads wrap their input in a Reader and call the
 * Reader overload.
 */
package org.soltelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;

public class PrefRemoteUpdate {
	
	/**
	 * Pull and apply update from xml reader.
	 */
	public static boolean pullUpdateXml(Reader reader, Context context){
		XmlPullParser xpp;
		try {
			xpp = Xml.newPullParser();
			xpp.setInput(reader);
			SharedPreferences.Editor currentEditor = null;
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			    if(eventType == XmlPullParser.START_TAG) {
			        String tag = xpp.getName();
			        if("pref".equals(tag)){
			        	String name = xpp.getAttributeValue(null, "name");
			        	SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			        	Integer ver = null;
			        	String vers = xpp.getAttributeValue(null, "version");
			        	if(vers != null) try{ver = Integer.parseInt(vers);}catch(NumberFormatException e){}
			        	// Versions gate the block: with stored __version__ 3, version 4 opens an
			        	// editor and stores 4, while version 3 leaves currentEditor null so every
			        	// child tag is ignored; a missing or unparsable version always applies.
			        	if(ver == null || ver > prefs.getInt("__version__", 0)){
			        		currentEditor = prefs.edit();
			        		if(ver != null) currentEditor.putInt("__version__", ver);
			    		}
			        }else if(currentEditor != null && "prefset".equals(tag)){
			        	try{
				        	String name = xpp.getAttributeValue(null, "name");//必须在nextText之前获得name/type
				        	String type = xpp.getAttributeValue(null, "type");
				        	// nextText consumes the text up to the closing prefset tag, so the
				        	// loop's next() moves past it.
				        	String val = xpp.nextText();
				        	// An unknown type writes nothing; a bad number throws, and only this
				        	// prefset is skipped.
				        	if("int".equals(type)){
				        		currentEditor.putInt(name, Integer.parseInt(val)); 
				        	}else if("long".equals(type)){
				        		currentEditor.putLong(name, Long.parseLong(val));
				        	}else if("string".equals(type)){
				        		currentEditor.putString(name, val);
				        	}else if("float".equals(type)){
				        		currentEditor.putFloat(name, Float.parseFloat(val));
				        	}else if("boolean".equals(type)){
				        		currentEditor.putBoolean(name, Boolean.parseBoolean(val));
				        	}
			        	}catch(Exception e){
			        	}
			        }else if(currentEditor != null && "prefdel".equals(xpp.getName())){
			        	try{
				        	String name = xpp.getAttributeValue(null, "name");
				        	currentEditor.remove(name);
			        	}catch(Exception e){
			        	}
			        }else if(currentEditor != null && "prefclear".equals(xpp.getName())){
			        	try{
				        	String confirm = xpp.getAttributeValue(null, "confirm");
				        	// Clearing needs confirm set to yes, in any case.
				        	if("yes".equalsIgnoreCase(confirm)){
				        		currentEditor.clear();
				        	}
			        	}catch(Exception e){
			        	}
			        }
			    } else if(eventType == XmlPullParser.END_TAG) {
			    	String tag = xpp.getName();
			    	if("pref".equals(tag)){
			    		if(currentEditor != null){
			    			// Changes reach the file only here; a block cut off by a parse error
			    			// is never committed, though earlier blocks stay committed.
			    			currentEditor.commit();
			    			currentEditor = null;
			    		}
			    	}
			    }
			}
			return true;
		} catch (Exception e) {
			// Any parser or read error ends processing with false.
			return false;
		}
	}
	
	/**
	 * Pull and apply update from xml stream.
	 */
	public static boolean pullUpdateXml(InputStream ins, Context context){
		InputStreamReader reader;
		try {
			// The stream is decoded as UTF-8.
			reader = new InputStreamReader(ins, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return pullUpdateXml(reader, context);
	}
	
	/**
	 * Pull and apply update from xml string.
	 */
	public static boolean pullUpdateXml(String xml, Context context){
		StringReader reader = new StringReader(xml);
		return pullUpdateXml(reader, context);
	}
	
}
