// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the one-key share panel, here Android's share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;

public class OnekeyShare {
	private String title, titleUrl, text, url, comment, site, siteUrl, filePath, imagePath, imageUrl, platform;
	private int notificationIcon;
	private String notificationTitle;
	private PlatformActionListener callback;
	private boolean silent, shareFromQQAuthSupport, dialogMode, disableSSO;
	private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
	private float longitude, latitude;

	public void setTitle(String title) { this.title = title; }
	public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
	public void setText(String text) { this.text = text; }
	public void setUrl(String url) { this.url = url; }
	public void setComment(String comment) { this.comment = comment; }
	public void setSite(String site) { this.site = site; }
	public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public void setPlatform(String platform) { this.platform = platform; }
	public void setNotification(int icon, String title) { notificationIcon = icon; notificationTitle = title; }
	public void setCallback(PlatformActionListener callback) { this.callback = callback; }
	public void setSilent(boolean silent) { this.silent = silent; }
	public void setShareFromQQAuthSupport(boolean support) { shareFromQQAuthSupport = support; }
	public void setTheme(OnekeyShareTheme theme) { this.theme = theme; }
	public void setDialogMode() { dialogMode = true; }
	public void disableSSOWhenAuthorize() { disableSSO = true; }
	public void setLongitude(float longitude) { this.longitude = longitude; }
	public void setLatitude(float latitude) { this.latitude = latitude; }

	/**
	 * Opens the share chooser with the title as subject, the text followed by the link and the web image, and the
	 * local image (imagePath, when that file exists) as the stream.
	 */
	public void show(Context context) {
		String link = url != null && url.length() > 0 ? url : titleUrl;
		StringBuilder body = new StringBuilder(text == null ? "" : text);
		for (String extra : new String[] { link, imageUrl }) {
			if (extra != null && extra.length() > 0 && body.indexOf(extra) < 0) {
				body.append(body.length() > 0 ? "\n" : "").append(extra);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.isFile()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, "分享到");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
