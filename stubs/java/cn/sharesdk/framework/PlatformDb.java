// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the account remembered for a platform.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId;

	public PlatformDb(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
