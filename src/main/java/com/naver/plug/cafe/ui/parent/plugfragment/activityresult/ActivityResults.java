package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

/**
 * Results the host activity receives for the plug UI, posted on the event bus.
 */
public class ActivityResults {

	/**
	 * Posted by RequestActivity. grantResults lines up with permissions by index, as the platform
	 * delivers them.
	 */
	public static class PermissionResultEvent {
		public final int requestCode;
		public final String[] permissions;
		public final int[] grantResults;

		public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
			this.requestCode = requestCode;
			this.permissions = permissions;
			this.grantResults = grantResults;
		}
	}
}
