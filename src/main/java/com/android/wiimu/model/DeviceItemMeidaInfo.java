/*
 * Holds one device's playback state: medium, URI, play status, volume, play mode, metadata,
 * channel, slave list, times and battery level, each with plain accessors. Volume has a second
 * setter that accepts a change only when its time stamp is not older than the stored one, and that
 * setter also keeps timeStamp current. Only that setter is synchronized; the other accessors take
 * no lock.
 */
package com.android.wiimu.model;

import java.io.Serializable;

public class DeviceItemMeidaInfo implements Serializable{
	
	/*
	 * 私有成员变量：trackSource 记录所属来源
	 **/
	private String trackSource = "";
	
	/*
	 * 私有成员变量：timeStamp Input命令中返回时间戳
	 **/
	private String timeStamp = "0";
	
	/*
	 * 私有成员变量：verUpdateFlag 记录版本更新
	 * */
	private int verUpdateFlag = 0;
	
	/*
     * 私有成员变量：playMedium 正在播放列表的资源类型
     * */
    private String playMedium = "UNKNOWN";
	
	/*
     * 私有成员变量：trackURI 当前正在播放列表的URI
     * */
    private String trackURI = "";
    
    /*
     * 私有成员变量：playStatus 当前播放状态
     * */
    private String playStatus = "STOPPED";
    
    /*
     * 私有成员变量：currentVolume 当前VolumeLevel
     * */
    private int currentVolume = 1;
    
    /*
     * 私有成员变量：playMode 播放模式 参考WiimuQueueLoopMode
     * */
    private int playMode = WiimuQueueLoopMode.wiimu_queue_list.toInt();
    
    /*
     * 私有成员变量：trackMetaData 当前曲目元数据
     * */
    private String trackMetaData = "";
    
	private int channel = WiimuBoxChannel.wiimu_channel_stereo.toInt();
	
	private String slaveList = "";
	
	/**
	 * totalTime and tickTime have no initializer and start at 0.
	 */
	private long totalTime;
	private long tickTime;	
    
	/*
	 * 私有成员变量：电池电量标志
	 */
	private int batteryFlag = 0;
	
	/*
	 * 私有成员变量：电池电量
	 */
	private int batteryPercent = 0;
    
    public String getPlayMedium() {
		return playMedium;
	}

	public void setPlayMedium(String playMedium) {
		this.playMedium = playMedium;
	}
	
	public String getTrackSource() {
		return trackSource;
	}

	public void setTrackSource(String trackSource) {
		this.trackSource = trackSource;
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public int getVerUpdateFlag() {
		return verUpdateFlag;
	}

	public void setVerUpdateFlag(int verUpdateFlag) {
		this.verUpdateFlag = verUpdateFlag;
	}
    
	public String getTrackURI() {
		return trackURI;
	}

	public void setTrackURI(String trackURI) {
		this.trackURI = trackURI;
	}
	
	public String getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(String playStatus) {
		this.playStatus = playStatus;
	}

	public int getCurrentVolume() {
		return currentVolume;
	}

	public void setCurrentVolume(int currentVolume) {
		// Writing only on a difference ends in the same state as a plain assignment. This overload
		// neither reads nor changes timeStamp.
		if (this.currentVolume != currentVolume) {
			this.currentVolume = currentVolume;
		}
	}

	public synchronized void setCurrentVolume(int currentVolume, String timeStamp) {
		// Both stamps are parsed as int, so a non-numeric or out-of-range string throws
		// NumberFormatException before anything changes.
		int incomingStamp = Integer.parseInt(timeStamp);
		int storedStamp = Integer.parseInt(getTimeStamp());
		
//		时间戳相差超过一分钟时重置
		if (Math.abs(storedStamp-incomingStamp) > 60000) {
			// After this reset the stored stamp is 0, so any non-negative incoming stamp passes
			// the order check below. Example: stored 5000 and incoming 70000 differ by 65000, so
			// the stamp drops to 0 and the new volume is accepted.
			setTimeStamp("0");
			storedStamp = Integer.parseInt(getTimeStamp());
		}
			
		
		// A change needs a different volume and a stamp no older than the stored one, and 0 is
		// always allowed. Example: with 5000 stored, incoming 3000 is dropped, while 5000 or 0 is
		// accepted. When the volume is unchanged the stamp is not advanced either.
		if (this.currentVolume != currentVolume && (incomingStamp >= storedStamp || incomingStamp == 0)) {
			setTimeStamp(timeStamp);
			
			this.currentVolume = currentVolume;			
		}
	}
	
	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public String getTrackMetaData() {
		return trackMetaData;
	}

	public void setTrackMetaData(String trackMetaData) {
		this.trackMetaData = trackMetaData;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
	
	public String getSlaveList() {
		return slaveList;
	}

	public void setSlaveList(String slaveList) {
		this.slaveList = slaveList;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public long getTickTime() {
		return tickTime;
	}

	public void setTickTime(long tickTime) {
		this.tickTime = tickTime;
	}

	public int getBatteryPercent() {
		return batteryPercent;
	}

	public void setBatteryPercent(int batteryFlag, int batteryPercent) {
		this.batteryFlag = batteryFlag;
		// 0 stays 0 and values above 100 are clamped, so 150 becomes 100; negative values are
		// stored unchanged.
		this.batteryPercent = batteryPercent == 0 ? batteryPercent :
					(batteryPercent > 100 ? 100 : batteryPercent);
	}
}
