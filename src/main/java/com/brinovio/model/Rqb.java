/*
 * A mutable bean of String properties for one account. It covers identity, profile text, per-media
 * visibility switches split by audience, a position pair, timestamps and push identifiers. Each
 * property has a plain getter and setter that store or return the value as is, with no checks or
 * conversion. Every field therefore starts null and also accepts null.
 */
package com.brinovio.model;

public class Rqb {
	private String id;
	private String geopoiid;
	private String systemNum;
	private String mobile;
	private String password;
	private String signature;
	private String nickname;
	/**
	 * A single leading character such as this can serve as a grouping key, like the initials
	 * UserComparator derives from nicknames.
	 */
	private String firstWord;
	private String sex;
	private String accountType;
	/**
	 * The do-not-disturb state is text here, while User keeps isDisturb as text as well.
	 */
	private String isDisturb;
	private String readAmount;
	private String avatar;
	private String friendVerification;
	private String searchAble;
	/**
	 * Visibility switches come in groups by media kind (albums, video, audio, resumes) and
	 * audience (all, friend, organization). Audio has no organization variant. All are Strings, so
	 * code that needs booleans, as User's p-prefixed fields are, must parse them.
	 */
	private String albumsViewAll;
	private String albumsViewFriend;
	private String albumsViewOrganization;
	private String videoViewAll;
	private String videoViewFriend;
	private String audioViewAll;
	private String audioViewFriend;
	private String videoViewOrganization;
	private String resumeViewAll;
	private String resumeViewFriend;
	private String resumeViewOrganization;
	/**
	 * These coordinates are text; convert them before any distance arithmetic.
	 */
	private String pointx;
	private String pointy;
	private String created;
	private String updated;
	/**
	 * These two hold the identifiers used for push delivery to this account.
	 */
	private String pushUserId;
	private String channelId;
	/**
	 * Getters return the stored reference directly, and setters overwrite it unconditionally.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGeopoiid() {
		return geopoiid;
	}
	public void setGeopoiid(String geopoiid) {
		this.geopoiid = geopoiid;
	}
	public String getSystemNum() {
		return systemNum;
	}
	public void setSystemNum(String systemNum) {
		this.systemNum = systemNum;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	/**
	 * Stores whatever string it is given; no transformation happens in this bean.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getFirstWord() {
		return firstWord;
	}
	public void setFirstWord(String firstWord) {
		this.firstWord = firstWord;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getIsDisturb() {
		return isDisturb;
	}
	public void setIsDisturb(String isDisturb) {
		this.isDisturb = isDisturb;
	}
	public String getReadAmount() {
		return readAmount;
	}
	public void setReadAmount(String readAmount) {
		this.readAmount = readAmount;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getFriendVerification() {
		return friendVerification;
	}
	public void setFriendVerification(String friendVerification) {
		this.friendVerification = friendVerification;
	}
	public String getSearchAble() {
		return searchAble;
	}
	public void setSearchAble(String searchAble) {
		this.searchAble = searchAble;
	}
	public String getAlbumsViewAll() {
		return albumsViewAll;
	}
	public void setAlbumsViewAll(String albumsViewAll) {
		this.albumsViewAll = albumsViewAll;
	}
	public String getAlbumsViewFriend() {
		return albumsViewFriend;
	}
	public void setAlbumsViewFriend(String albumsViewFriend) {
		this.albumsViewFriend = albumsViewFriend;
	}
	public String getAlbumsViewOrganization() {
		return albumsViewOrganization;
	}
	public void setAlbumsViewOrganization(String albumsViewOrganization) {
		this.albumsViewOrganization = albumsViewOrganization;
	}
	public String getVideoViewAll() {
		return videoViewAll;
	}
	public void setVideoViewAll(String videoViewAll) {
		this.videoViewAll = videoViewAll;
	}
	public String getVideoViewFriend() {
		return videoViewFriend;
	}
	public void setVideoViewFriend(String videoViewFriend) {
		this.videoViewFriend = videoViewFriend;
	}
	public String getAudioViewAll() {
		return audioViewAll;
	}
	public void setAudioViewAll(String audioViewAll) {
		this.audioViewAll = audioViewAll;
	}
	public String getAudioViewFriend() {
		return audioViewFriend;
	}
	public void setAudioViewFriend(String audioViewFriend) {
		this.audioViewFriend = audioViewFriend;
	}
	public String getVideoViewOrganization() {
		return videoViewOrganization;
	}
	public void setVideoViewOrganization(String videoViewOrganization) {
		this.videoViewOrganization = videoViewOrganization;
	}
	public String getResumeViewAll() {
		return resumeViewAll;
	}
	public void setResumeViewAll(String resumeViewAll) {
		this.resumeViewAll = resumeViewAll;
	}
	public String getResumeViewFriend() {
		return resumeViewFriend;
	}
	public void setResumeViewFriend(String resumeViewFriend) {
		this.resumeViewFriend = resumeViewFriend;
	}
	public String getResumeViewOrganization() {
		return resumeViewOrganization;
	}
	public void setResumeViewOrganization(String resumeViewOrganization) {
		this.resumeViewOrganization = resumeViewOrganization;
	}
	public String getPointx() {
		return pointx;
	}
	public void setPointx(String pointx) {
		this.pointx = pointx;
	}
	public String getPointy() {
		return pointy;
	}
	public void setPointy(String pointy) {
		this.pointy = pointy;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getUpdated() {
		return updated;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	public String getPushUserId() {
		return pushUserId;
	}
	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		// The last setter follows the same pattern; adding a field means adding a matching pair
		// like this one.
		this.channelId = channelId;
	}
	
}
