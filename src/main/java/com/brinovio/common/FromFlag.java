/*
 * Integer codes that tell a screen which caller opened it, grouped by name prefix: skill picker,
 * place picker, user info, album, video, audio and agreement pages. The same number recurs across
 * groups, so a code only has meaning together with its group. The fields are public static but not
 * final, so any code can reassign them at runtime.
 */
package com.brinovio.common;

public class FromFlag {

	/**
	 * Skill callers are numbered 1 through 7 with no gaps.
	 */
	public static int SKILL_F_USERSKILL_INFO = 1;
	public static int SKILL_F_USERSKILL_INFO_MAIN_SKILL = 2;
	public static int SKILL_F_RESUME_FILTER = 3;
	public static int SKILL_F_JOB_REALEASE = 4;
	public static int SKILL_F_JOB_MODIFY = 5;
	public static int SKILL_F_JOB_FILTER = 6;
	public static int SKILL_F_USERSEARCH = 7;

	public static int PLACE_F_MR_BIRTHPLACE = 1;
	public static int PLACE_F_MR_LIVEPLACE = 2;
	public static int PLACE_F_MR_ORG_BREFINFO = 3;

	public static int WEL_MSG_MAIN = 2;

	public static int JOB_F_DET = 1;

	public static int USER_SIMPLEINFO_CHAT = 1;
	public static int USER_SIMPLEINFO_SEARCH_RESLIST = 2;
	public static int USER_SIMPLEINFO_RECE_RESUME_INFO = 3;
	public static int USER_SIMPLEINFO_FRIENDLIST = 3;
	public static int USER_SIMPLEINFO_FRIENDAPPLY = 4;
	public static int USER_SIMPLEINFO_GIFT = 5;

	/**
	 * Continues the place group: 4 to 7 follow the 1 to 3 declared above.
	 */
	public static int PLACE_F_USER_INFO = 7;
	public static int PLACE_F_USERSEARCH = 4;
	public static int PLACE_F_JOBSEARCH = 5;
	public static int PLACE_F_RESUME_FILTER = 6;

	public static int USER_ALBUM_F_USERINFO = 1;
	public static int USER_ALBUM_F_USERINFO_SIMPLE = 3;

	public static int USER_VIDEO_F_USERINFO = 1;
	public static int USER_VIDEO_F_NAONAOMODE = 2;
	public static int USER_VIDEO_F_USERINFO_SIMPLE = 3;
	public static int USER_AUDIO_F_USERINFO = 1;
	public static int USER_AUDIO_F_USERINFO_SIMPLE = 3;

	/**
	 * These names parallel REG_PRO_PATH, APP_FUN_DESC_PATH and APP_HYZX_PATH in ServerPath.
	 */
	public static int F_REGPRO = 1;
	public static int F_FUN_DESC = 2;
	public static int F_HYZX = 3;

}
