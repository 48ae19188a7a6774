/*
 * Copies values between a BaseData object and a Map keyed by field name, using reflection over the
 * object's declared fields and their set/get accessors. setDataMap converts map values for String,
 * int/Integer, Date, double/Double and float/Float fields. getDataMap reads each field that has a
 * public getter with the matching name, formatting Date fields as yyyy-MM-dd HH:mm:ss. Checked
 * reflection exceptions are wrapped in BaseException.
 */
package com.valsatra.framework.utils;

import com.valsatra.framework.base.BaseData;
import com.valsatra.framework.exception.BaseException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class DataUtil {
	public static void setDataMap(BaseData data, Map<String, Object> map){
		// Passes a null pattern; how a null pattern is handled is left to
		// DateUtils.parseString2Date.
		setDataMap(data,map,null);
	}
	/**
	 * 通过Map集合设置数据类对象<br>
	 * 无需判断数据对象字段的null，数据类 的setter方法必须对象对应
	 * @param data 数据类对象
	 * @param map 字段与值的map
	 * @param pattern 日期类型的格式
	 */
	public static void setDataMap(BaseData data, Map<String, Object> map,String pattern){
		// getDeclaredFields covers only fields declared on the concrete class, so inherited fields
		// are never filled.
		Field[] fields = data.getClass().getDeclaredFields();
		String fieldName;

		String typeName;
		Method method = null;
		Object value;
		try {
			for (int i = 0; i < fields.length; i++) {
				fieldName = fields[i].getName();
				typeName = fields[i].getType().getName();
				value = map.get(fieldName);
				// Missing keys, null values and json-lib's JSONNull marker are skipped, and the
				// field keeps its current value.
				if(value!=null&&!value.getClass().getName().equals("net.sf.json.JSONNull")){
					// The setter name is "set" plus the capitalized field name, e.g. userName ->
					// setUserName; a field without a public setter taking exactly the field's type
					// throws NoSuchMethodException, which is wrapped in BaseException.
					String methodName = new StringBuilder("set").append(fieldName.substring(0, 1).toUpperCase()).append(fieldName.substring(1)).toString();
					method = data.getClass().getMethod(methodName, fields[i].getType());
					// A String field receives the map value as is, so a non-String value makes
					// invoke throw IllegalArgumentException.
					if (typeName.equals("java.lang.String")) {
						method.invoke(data, value);
					}else if (typeName.equals("int") || typeName.equals("java.lang.Integer")) {
						// The value goes through its text form, so 3 and "3" both give 3, while
						// "3.0" throws an uncaught NumberFormatException.
						method.invoke(data, Integer.valueOf(String.valueOf(value)));
					}else if (typeName.equals("java.util.Date")) {
						try {
							method.invoke(data, DateUtils.parseString2Date(String.valueOf(value),pattern));
						} catch (Exception e) {
							// When parsing fails the raw value is passed, which only succeeds if
							// it is already a Date.
							method.invoke(data, value);
						}
						
					}else if (typeName.equals("double") || typeName.equals("java.lang.Double")) {
						method.invoke(data, Double.valueOf(String.valueOf(value)));
					}else if (typeName.equals("float") || typeName.equals("java.lang.Float")) {
						// Fields of other types, such as long or boolean, match no branch and are
						// left untouched.
						method.invoke(data, Float.valueOf(String.valueOf(value)));
					}
				}
			}
		} catch (IllegalArgumentException e) {
			throw new BaseException(e);
		} catch (IllegalAccessException e) {
			throw new BaseException(e);
		} catch (InvocationTargetException e) {
			throw new BaseException(e);
		} catch (SecurityException e) {
			throw new BaseException(e);
		} catch (NoSuchMethodException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * 获取数据类的值Map，其中日期类型的格式为yyyy-MM-dd HH:mm:ss
	 * @param data 数据类
	 * @return 获取数据类的值Map
	 */
	public static Map<String,Object> getDataMap(BaseData data){
		Map<String,Object> map = new HashMap<String,Object>();
		try{
			Field[] fields = data.getClass().getDeclaredFields();
			String fieldName;
			Method[] methods = data.getClass().getMethods();
			for(Field f :fields){
				fieldName = f.getName();
				// The getter name is built the same way, e.g. createTime -> getCreateTime; boolean
				// isX getters are not matched, so such fields are left out of the map.
				String methodName = new StringBuffer("get").append(fieldName.substring(0,1).toUpperCase()).append(fieldName.substring(1)).toString();
				for(Method m:methods){
					if(m.getName().equals(methodName)){
						if(f.getType().getName().equals("java.util.Date")){
							try{
								// A null Date makes format throw, and the catch then stores the
								// raw value, which is null.
								map.put(fieldName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(m.invoke(data)));
							}catch(Exception e){
								map.put(fieldName, m.invoke(data));
							}
						}else{
							map.put(fieldName, m.invoke(data));
						}
					}
				}
			}
		}catch (SecurityException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw new BaseException(e);
		} catch (InvocationTargetException e) {
			throw new BaseException(e);
		}
		return map;
	}
}
