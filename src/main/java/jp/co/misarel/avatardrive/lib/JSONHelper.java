/*
 * Turns a JSON text into a tree of JSONField nodes, each holding a name, the value's string form
 * and, for objects and arrays, child nodes. The constructor parses the text once into rootObject.
 * getArray() then rebuilds the whole tree from rootObject on every call, recursing through
 * getArray(JSONObject) for objects and getJSONArray2JSONFiled for arrays. SearchName looks up a
 * name among one level of nodes only.
 */
package jp.co.misarel.avatardrive.lib;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper
{
	String naturalJSON;
	public JSONObject rootObject;
	
	/**
	 * On a parse error rootObject stays null, so getArray() and SearchName(String) later return
	 * null.
	 */
	public JSONHelper(String JSON)
	{
		naturalJSON = JSON;
		try
		{
			rootObject = new JSONObject(naturalJSON);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	public JSONField[] getJSONArray2JSONFiled(JSONArray array)
	{
		JSONField[] ret = new JSONField[array.length()];
		for(int i =0;i< array.length();i++)
		{
			ret[i] = new JSONField();
			// Array elements are named by their index, so the third element gets the name "2".
			ret[i].Name=String.valueOf(i);
			try {
				ret[i].Data = array.getString(i);
				// An element that is not an object throws here and keeps null Childs. A failure in
				// getString on the line above also skips this line.
				ret[i].Childs = getArray(array.getJSONObject(i));
			} catch (JSONException e) {
			}
		}
		return ret;
	}
	
	public JSONField[] getArray()
	{
		if (rootObject != null)
			return getArray(rootObject);
		else
			return null;
	}
	public JSONField[] getArray(JSONObject obj)
	{
		
		JSONField[] ret = new JSONField[obj.length()];
		Iterator<String> it = obj.keys();
		JSONObject ob;
		JSONArray ar;
		int count = 0;
		while (it.hasNext()) {
			ret[count] = new JSONField();
			// Name is set before getString is tried, so every node keeps its key even when Data
			// stays null.
			String key = it.next();
			try {
				ob = obj.getJSONObject(key);
				ret[count].Childs = getArray(ob);
			} catch (JSONException e) {
				try {
					ar = obj.getJSONArray(key);
					ret[count].Childs = getJSONArray2JSONFiled(ar);
				} catch (JSONException e1)
				{}
			}
			try {
				ret[count].Name = key;
				ret[count].Data = obj.getString(key);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			count++;
			
		}
		
		
		return ret;
	}
	
	
	
	
	public JSONHelper.JSONField SearchName(JSONHelper.JSONField[] fields, String query) 
	{
		JSONHelper.JSONField field = null;
		for (int i =0;i< fields.length;i++)
		{
			if (fields[i].Name.equals(query))
			{
				return fields[i];
			}
		}
		return field;
	}
	
	/**
	 * Rebuilds the full tree on each call and compares only top-level names, returning the first
	 * match or null.
	 */
	public JSONHelper.JSONField SearchName(String query)
	{
		JSONHelper.JSONField field = null;
		JSONHelper.JSONField[] fl = getArray();
		if (fl != null)
		{
			
			for (int i =0;i< fl.length;i++)
			{
				
				if (fl[i].Name.equals(query))
				{
					return fl[i];
				}
			}
		}
		
		return field;
	}
	
	
	@SuppressWarnings("unused")
	public class JSONField
	{
		public String Data;
		public String Name;
		public JSONField[] Childs;
		public String getString()
		{
			return Data;
		}
		public int getInt()
		{
			// Throws NumberFormatException when Data is not a whole number, for example "1.5".
			return Integer.parseInt(Data);
		}
		public float getFloat()
		{
			return Float.valueOf(Data);
		}
		public boolean getBoolean()
		{
			// Yields true only for "true" in any letter case; null or any other text gives false.
			return Boolean.valueOf(Data);
		}
		
		public JSONField SearchName(String query)
		{
			JSONHelper.JSONField field = null;
			if (Childs != null)
			{
				for (int i =0;i< Childs.length;i++)
				{
					if (Childs[i].Name.equals(query))
					{
						return Childs[i];
					}
				}
			}
			
			
			return field;
		}
		
	}
}
