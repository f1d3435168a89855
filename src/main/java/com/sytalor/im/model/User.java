/*
 * Holds a contact's profile and per-contact chat flags, plus a teacher's chat schedule: an on/off
 * switch, allowed weekdays and start and end times. The schedule getters fill in defaults (6:00,
 * 20:00, empty weekday list) and write them back to the fields. getNextAllowChatTime,
 * isInTeacherChatTime and updateTeacherTempChatTime parse those "H:MM" strings and compare them
 * with the device clock, with weekdays renumbered by changeWeek so Monday is 1 and Sunday 7. While
 * the clock is before tempTalkTimeForTeacher, isInTeacherChatTime answers true without the
 * schedule. updateTeacherTempChatTime stores a new deadline through ImDao but not in this object,
 * so callers set it with setTempTalkTimeForTeacher for this object to see it.
 */
package com.sytalor.im.model;

import android.text.TextUtils;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.connection.ImConnectionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 联系人信息
 */
public class User implements Serializable{
	private static final long serialVersionUID = 8892061767518385795L;
	private String userId;

	private String userName;

	private int sex;
	private String avatar;
	private String newSign;

	private String showName;

	private String roleName;
	private int roleId;
	  private String classId;

	private boolean isSelected = false;
	private boolean isGag = false; // 是否禁言
	private boolean isBottom = false; //是否是底部
	private boolean isNotify = true;//是否开启消息提示
	private boolean isBlocked = false;///是否被屏蔽
	private boolean isOnTeacherOnline=false;//老师是否在线
	
	private String tags;
	private String phone;
	
	private boolean isChatSwitchOn = false; //该老师开启通话
	/**
	 * Matched with String.contains on a single digit, so the separator does not matter there,
	 * while getAllowToChatWeekList splits it on colons, e.g. "1:3:5" gives [1, 3, 5].
	 */
	private String allowToChatWeek; // 可以通话的周几，1-7
	private String startChatTime; // 开始通话时间 如 11：00
	private String endChatTime; // 结束通话时间
	
	private String namePinyin;//名字拼音
	
	//该字段保存于数据库
	private long tempTalkTimeForTeacher;  //临时通话时间，用于老师通话时间段控制
	
	//是否收藏
	private boolean isFav;
	
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getNewSign() {
		return newSign;
	}

	public void setNewSign(String newSign) {
		this.newSign = newSign;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * Built as classId_userId@domain, e.g. class "c1" and user "u9" give "c1_u9@" followed by the
	 * domain from ImConnectionManager.
	 */
	public String getChatId(){
		return classId + "_" + userId+"@"+ImConnectionManager.getDomain();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public boolean isBottom() {
		return isBottom;
	}

	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}


	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Role ids 1 through 10 inclusive count as teacher; isAllowToChat uses this to decide whether
	 * my outgoing messages need the schedule check.
	 */
	public boolean isTeacher() {
		return roleId>=1&&roleId<=10;
	}

	public boolean isGag() {
		return isGag;
	}

	public void setGag(boolean isGag) {
		this.isGag = isGag;
	}

	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public boolean isNotify() {
		return isNotify;
	}

	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	public void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public boolean isChatSwitchOn() {
		return isChatSwitchOn;
	}

	public void setIsChatSwitchOn(boolean isOpen) {
		this.isChatSwitchOn = isOpen;
	}

	public String getAllowToChatWeek() {
		// A null becomes an empty string stored back in the field, so the contains checks in the
		// schedule methods get a string; an empty value matches no weekday.
		if(allowToChatWeek==null){
			allowToChatWeek="";
		}
		return allowToChatWeek;
	}

	public void setAllowToChatWeek(String allowToChatWeek) {
		this.allowToChatWeek = allowToChatWeek;
	}

	public String getStartChatTime() {
		// A missing value or one without a colon is replaced by 6:00, and the replacement is kept
		// in the field.
		if(TextUtils.isEmpty(startChatTime) || !startChatTime.contains(":")){
			startChatTime = "6:00";
		}
		return startChatTime;
	}

	public void setStartChatTime(String startChatTime) {
		this.startChatTime = startChatTime;
	}

	public String getEndChatTime() {
		// A missing value or one without a colon is replaced by 20:00, and the replacement is kept
		// in the field.
		if(TextUtils.isEmpty(endChatTime) || !endChatTime.contains(":")){
			endChatTime = "20:00";
		}
		return endChatTime;
	}

	public void setEndChatTime(String endChatTime) {
		this.endChatTime = endChatTime;
	}

	/**
	 * Returns null when chat is allowed now, otherwise a message naming the next window. Example:
	 * 6:00-20:00, allowed "1:3:5", Wednesday 21:30 is day 3, which is allowed. 1290 minutes is
	 * past 1200, and 21 is after the start hour, so the next day is searched. Day 4 is skipped and
	 * day 5 is found, giving 周五6:00 - 20:00.
	 */
	public String getNextAllowChatTime(){
		int[] chatStartTime = new int[2]; // 开始通话时间
		int[] chatEndTime = new int[2]; // 结束通话时间
		String chatTimeArray[]=getStartChatTime().split(":");
		String endChatTimeArray[]=getEndChatTime().split(":");

		// Integer.parseInt throws NumberFormatException if a part before or after the colon is not
		// a number.
		chatStartTime[0] = Integer.parseInt(chatTimeArray[0]);
		chatStartTime[1] = Integer.parseInt(chatTimeArray[1]);
		chatEndTime[0] = Integer.parseInt(endChatTimeArray[0]);
		chatEndTime[1] = Integer.parseInt(endChatTimeArray[1]);
		
		int currentWeekDay=0; // 当前周几
		int hour = 0, minute = 0; // 当前小时，当前分钟

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Calendar numbers Sunday as 1, so the value is converted to the Monday=1..Sunday=7 scheme
		// used in allowToChatWeek.
		currentWeekDay = changeWeek(c.get(Calendar.DAY_OF_WEEK));
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		String allowChatMsg = null;
		if (isChatSwitchOn) { // 教师允许通话
			if (getAllowToChatWeek().contains(String.valueOf(currentWeekDay))) { // 在教师允许通话周几中
				// Compared as minutes since midnight with both ends included: 6:00-20:00 is
				// 360..1200.
				if ((hour * 60 + minute >= chatStartTime[0] * 60 + chatStartTime[1])
						&& (hour * 60 + minute <= chatEndTime[0] * 60 + chatEndTime[1])) {
					allowChatMsg = null;
				} else if (hour >= chatStartTime[0]
						&& (hour != chatStartTime[0] || minute >= chatStartTime[1])) {
					// Now is at or after today's start but outside the window, so it is past the
					// end and the next allowed weekday is named.
					allowChatMsg = "下次咨询时间：" + translateWeekToString(getNextChatWeekday(currentWeekDay))+getStartChatTime()
							+ " - " + getEndChatTime();
				}else{
					// Now is before today's start, so today's times are shown without a weekday.
					allowChatMsg = "下次咨询时间："
							+ getStartChatTime() + " - " + getEndChatTime();
				} 
			} else { // 不在教师允许通话周几中
				// Today is not an allowed day, so the next allowed weekday after today is named.
				allowChatMsg = "下次咨询时间："
						+ translateWeekToString(getNextChatWeekday(currentWeekDay))+getStartChatTime()
						+ " - " + getEndChatTime();
			}
		} else { // 教师关闭通话
			allowChatMsg = "该教师已关闭咨询";
		}
		return allowChatMsg;
	}
	
	/**
	 * Checks the seven days after weekDay, ending with weekDay itself, and returns the first one listed in
	 * allowToChatWeek, or 0 if none is. Days wrap from 7 to 1: for weekDay 7, (7+1)%8 is 0, which
	 * becomes 1.
	 */
	private int getNextChatWeekday(int weekDay){
		int nextWeekDay=0;
		int loopCount = 0;
		String tAllowToChatWeek = getAllowToChatWeek();
		nextWeekDay = (weekDay+1)%8;
		while(loopCount<7){
			loopCount++;
			nextWeekDay = (nextWeekDay==0)?1:nextWeekDay;
			if(tAllowToChatWeek.contains(String.valueOf(nextWeekDay))){
				return nextWeekDay;
			}else{
				nextWeekDay = (nextWeekDay + 1)%8;
			}
		}
		return 0;
	}
	
	public ArrayList<Integer> getAllowToChatWeekList() {
		ArrayList<Integer> weekDays = new ArrayList<Integer>(7);
		// Empty parts, such as those from an empty string, are skipped; any other non-numeric part
		// throws NumberFormatException.
		String[] allowWeek = getAllowToChatWeek().split(":");
		for (String weekDay : allowWeek) {
			if(!TextUtils.isEmpty(weekDay)){
				int weekday = Integer.parseInt(weekDay);
				weekDays.add(weekday);
			}
		}
		return weekDays;
	}
	/**
	 * @param isMyMsg   我发送的消息
	 */
	public boolean isAllowToChat(boolean isMyMsg){
		boolean isTeacher=isTeacher();
		boolean isInTeacherChatTime=isInTeacherChatTime();
		  // My messages pass if the contact is not a teacher or is within chat time; incoming
		  // messages depend only on isInTeacherChatTime, whatever the role.
		  if((isMyMsg&&(!isTeacher||isInTeacherChatTime))||(!isMyMsg&&isInTeacherChatTime)){
			return true;
		}
		return false;
	}
	
	public boolean isInTeacherChatTime(){
		boolean isAllowToChatPreHandle=false;
		// The deadline is epoch milliseconds; at its default of 0 this test is false and the
		// weekly schedule decides.
		if(System.currentTimeMillis()<tempTalkTimeForTeacher){
			//在临时通话时间内
			isAllowToChatPreHandle =true;
		}else{
			if (isChatSwitchOn) { // 教师允许通话
				int[] chatStartTime = new int[2]; // 开始通话时间
				int[] chatEndTime = new int[2]; // 结束通话时间
				String chatTimeArray[]=getStartChatTime().split(":");
				String endChatTimeArray[]=getEndChatTime().split(":");
			
				chatStartTime[0] = Integer.parseInt(chatTimeArray[0]);
				chatStartTime[1] = Integer.parseInt(chatTimeArray[1]);
				chatEndTime[0] = Integer.parseInt(endChatTimeArray[0]);
				chatEndTime[1] = Integer.parseInt(endChatTimeArray[1]);
				
				int currentWeekDay=0; // 当前周几
				int hour = 0, minute = 0; // 当前小时，当前分钟
				
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				currentWeekDay = changeWeek(c.get(Calendar.DAY_OF_WEEK));
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
			
				
				if (isChatSwitchOn) { // 教师允许通话
					if (getAllowToChatWeek().contains(String.valueOf(currentWeekDay))) { // 在教师允许通话周几中
						// Passes when the hour is strictly between start and end, or is the start
						// hour at or after the start minute, or is the end hour before the end
						// minute. With 6:00-20:00, 19:59 passes and 20:00 does not, while
						// getNextAllowChatTime counts 20:00 as inside.
						if(((hour>chatStartTime[0] && hour<chatEndTime[0])
								|| (hour==chatStartTime[0]&&minute>=chatStartTime[1])
								|| (hour==chatEndTime[0]&&minute<chatEndTime[1]) )){
							isAllowToChatPreHandle = true;
						}
					}
				}
			}
		
		}
		
		return isAllowToChatPreHandle;
	}
	
	/**
	 * Computes the end of the temporary chat period, passes it to ImDao and returns it;
	 * this object's field is not changed. It ends at today's end time if that is still ahead on an
	 * allowed day, otherwise at the next midnight: HOUR_OF_DAY 24 rolls over to the next day
	 * because the default Calendar is lenient. Seconds and milliseconds of the current time are
	 * kept.
	 */
	public long updateTeacherTempChatTime(){
		long tempTalkTimeForTeacher = System.currentTimeMillis();
		int[] chatEndTime = new int[2]; // 结束通话时间
	
		int currentWeekDay=0; // 当前周几
		int hour = 0, minute = 0; // 当前小时，当前分钟
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(tempTalkTimeForTeacher);
		currentWeekDay = changeWeek(c.get(Calendar.DAY_OF_WEEK));
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		
		//判断临时时间段
		if (isChatSwitchOn) { // 教师允许通话
			if (getAllowToChatWeek().contains(String.valueOf(currentWeekDay))) { // 在教师允许通话周几中
				String endChatTimeArray[]=getEndChatTime().split(":");
				chatEndTime[0] = Integer.parseInt(endChatTimeArray[0]);
				chatEndTime[1] = Integer.parseInt(endChatTimeArray[1]);
				
				if(hour<chatEndTime[0] || (hour==chatEndTime[0]&&minute<chatEndTime[1]) ){
					//临时通话时间为老师设置的通话结束时间
					c.set(Calendar.HOUR_OF_DAY, chatEndTime[0]);
					c.set(Calendar.MINUTE,chatEndTime[1]);
					tempTalkTimeForTeacher  = c.getTimeInMillis();
				}else{
					//临时通话时间为老师设置的下一天的00:00
					c.set(Calendar.HOUR_OF_DAY,24);
					//时间置成下一天的00：00时，
					c.set(Calendar.MINUTE,0);
					tempTalkTimeForTeacher  = c.getTimeInMillis();
				}
			}else{
				//时间置成下一天的00：00时，
				c.set(Calendar.HOUR_OF_DAY,24);
				//时间置成下一天的00：00时，
				c.set(Calendar.MINUTE,0);
				tempTalkTimeForTeacher  = c.getTimeInMillis();
				
			}
		}else{
			//时间置成下一天的00：00时，
			c.set(Calendar.HOUR_OF_DAY,24);
			//时间置成下一天的00：00时，
			c.set(Calendar.MINUTE,0);
			tempTalkTimeForTeacher  = c.getTimeInMillis();
		}
		//更新数据库
		int result = ImDao.updateTeacherTempTalkTime(classId, userId, tempTalkTimeForTeacher);
		if(result==0){
			//添加数据库
			ImDao.insertTeacherTempTalkTime(classId, userId, tempTalkTimeForTeacher);
		}
		
		return tempTalkTimeForTeacher;
	}
	
	private String translateWeekToString(int weekDay) {
		String weekString = null;
		// Maps 1..7 to Monday..Sunday names; any other value returns null.
		switch (weekDay) {
		case 1:
			weekString = "周一";
			break;
		case 2:
			weekString = "周二";
			break;
		case 3:
			weekString = "周三";
			break;
		case 4:
			weekString = "周四";
			break;
		case 5:
			weekString = "周五";
			break;
		case 6:
			weekString = "周六";
			break;
		case 7:
			weekString = "周日";
			break;
		}
		return weekString;
	}

	/**
	 * 已知系统时间，星期中星期日是1
	 * 
	 * @param day
	 *            即为weekDay
	 * @return 周一为1，周日为7
	 */
	private int changeWeek(int day) {
		switch (day) {
		case Calendar.SUNDAY:
			return 7;
		case Calendar.MONDAY:
			return 1;
		case Calendar.TUESDAY:
			return 2;
		case Calendar.WEDNESDAY:
			return 3;
		case Calendar.THURSDAY:
			return 4;
		case Calendar.FRIDAY:
			return 5;
		case Calendar.SATURDAY:
			return 6;
		}
		// Reached only for a value outside Calendar's seven weekday constants.
		return 1;
	}

	public boolean isOnTeacherOnline() {
		return isOnTeacherOnline;
	}

	public void setOnTeacherOnline(boolean isOnTeacherOnline) {
		this.isOnTeacherOnline = isOnTeacherOnline;
	}
	
	public long getTempTalkTimeForTeacher() {
		return tempTalkTimeForTeacher;
	}

	public void setTempTalkTimeForTeacher(long tempTalkTimeForTeacher) {
		this.tempTalkTimeForTeacher = tempTalkTimeForTeacher;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

}
