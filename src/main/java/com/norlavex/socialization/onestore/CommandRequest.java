/*
 * Builds request objects with final fields: a method string plus a Parameter that holds an app id,
 * an optional action and a list of product ids copied from an array.
 */
package com.norlavex.socialization.onestore;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
	
	public final String method;
	public final Parameter param;

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}

	public static class Parameter {
		public final String appid;
		public final String action;
		public final List<String> product_id = new ArrayList<String>();

		private Parameter(String appid, String action, String... product_id) {
			this.appid = appid;
			this.action = action;
			// A null array leaves product_id empty instead of throwing.
			if (product_id != null) {
				for (String item : product_id) {
					this.product_id.add(item);
				}
			}
		}

		private Parameter(String appid, String... product_id) {
			this.appid = appid;
			this.action = null;
			if (product_id != null) {
				for (String item : product_id) {
					this.product_id.add(item);
				}
			}
		}

		/**
		 * makeParam("a", "x", "y") resolves here, because the other overload needs a String[]
		 * third argument. "x" and "y" become product ids and action stays null.
		 */
		public static Parameter makeParam(String appid, String... product_id) {
			return new Parameter(appid, product_id);
		}

		public static Parameter makeParam(String appid, String action,
				String[] product_id) {
			return new Parameter(appid, action, product_id);
		}
	}
}
