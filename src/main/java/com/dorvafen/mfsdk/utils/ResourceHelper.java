/*
 * Turns a dotted "R.type.name" string into a resource id, either through the Resources lookup by
 * name or by reflecting over the app's generated R class, which can also yield int arrays. Each
 * lookup returns 0 or an empty array when the string lacks three parts or nothing matches.
 */
package com.dorvafen.mfsdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {
	/**
	 * <pre>
	 * get the resource id
	 *    eg. R.string.app_name
	 * </pre>
	 * 
	 * @param context
	 *            the app Activity
	 * @param field
	 *            eg. "R.string.app_name"
	 * @return the id in R.java
	 */
	public static int getIdentifier(Context context, String field) {
		int id = 0;

		if (null != field) {
			// The limit of 3 keeps any further dots inside the name; "R.string.app_name" gives
			// type string and name app_name.
			String[] tokens = field.split("\\.", 3);
			if (tokens.length == 3) {
				id = context.getResources().getIdentifier(tokens[2], tokens[1],
						context.getPackageName());
			}
		}

		return id;
	}

	public static int[] getResouceArray(Context context,String field) {
		int[] ids = new int[0];
		String[] tokens = field.split("\\.", 3);
		if (3 == tokens.length) {
			Object obj = getResourceId(context, tokens[2], tokens[1]);
			if (null == obj) {
				ids = new int[0];
			} else {
				ids = (int[]) obj;
			}
		}
		return ids;
	}
	
	public static int getResource(Context context, String field) {
		int id = 0;
		String[] tokens = field.split("\\.", 3);
		if (3 == tokens.length) {
			Object obj = getResourceId(context, tokens[2], tokens[1]);
			if (null == obj) {
				id = 0;
			} else {
				id = ((Integer) obj).intValue();
			}
		}

		return id;
	}

	private static Object getResourceId(Context context, String name,
			String resource) {
		String rPackage = context.getPackageName() + ".R";
		Object ret = null;

		try {
			Class<?> clas = Class.forName(rPackage);
			// Finds the nested class of <package>.R named after the type, then reads its static
			// field of that name; the result is null if either is missing or reflection fails.
			Class<?> clss[] = clas.getClasses();
			for (Class<?> cls : clss) {
				if (cls.getSimpleName().equals(resource)) {
					Field[] fields = cls.getFields();
					for (Field field : fields) {
						if (field.getName().equals(name)) {
							ret = field.get(null);
							break;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
