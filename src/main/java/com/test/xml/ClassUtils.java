/*
 * Reflection helpers for the config dialogs: look up a class by name, build it through its
 * no-argument constructor, write or read one field by name, and copy every declared field of an
 * object into a name-to-value map. Lookup, construction and map failures print a stack trace and
 * return null instead of throwing.
 */
package com.test.xml;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

public class ClassUtils
{
   static public Class getTestConfigClass(String caseName)
   {
	   Class cls =null;
	   try {
		   cls =Class.forName(caseName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	   return cls; 
   }
   
   static public Object getTestConfigObject(Class cls)
   {
	   Object config =null;
	try {
		config =cls.newInstance();
	} catch (InstantiationException e) {
		e.printStackTrace();
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	}
	   
	   return config;
   }
   
   static public boolean setFiled(Class cls ,Object config,String fieldName,Object value)
   { 
		try {
			// Only fields declared on cls itself are found, and with no setAccessible call the
			// field must be reachable from this class, like the public fields of
			// ConfigurationTestDemo; any failure, including a value the field type rejects, yields
			// false.
			Field field = cls.getDeclaredField(fieldName);
			field.set(config, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
   }
    
   static public Object getFiled(Class cls ,Object config,String fieldName ,Object value) throws NoSuchFieldException, IllegalAccessException
   {
	   Field field = cls.getDeclaredField(fieldName);
       return field.get(config);
   }
   
   static public LinkedHashMap<String,Object> getClassToMap(Object config)
   {
	    LinkedHashMap<String,Object> fieldHashMap;

	   try
	   {
		    fieldHashMap =new LinkedHashMap<String, Object>();  
			Class cls=config.getClass();
			Field[] fieldList =cls.getDeclaredFields();
			
			for(Field fld:fieldList)
			{
				fieldHashMap.put(fld.getName(), fld.get(config));
			}
			return fieldHashMap;
	   }catch (IllegalAccessException e) {
		   e.printStackTrace();
	   }
	   return null;  
   }

}
