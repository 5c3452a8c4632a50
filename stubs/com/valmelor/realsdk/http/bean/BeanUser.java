// Stand-in for the game SDK's user bean (the maker's, not served): the logged-in user's id and session.
package com.valmelor.realsdk.http.bean;

public class BeanUser {
	public static class DataBean {
		private final String userid;
		private final String sessionid;

		public DataBean(String userid, String sessionid) {
			this.userid = userid;
			this.sessionid = sessionid;
		}

		public String getUserid() {
			return userid;
		}

		public String getSessionid() {
			return sessionid;
		}
	}
}
