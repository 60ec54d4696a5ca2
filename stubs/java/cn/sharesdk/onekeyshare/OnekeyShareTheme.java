// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the look of the share panel.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme { CLASSIC, SKYBLUE }
