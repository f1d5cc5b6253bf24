/*
 * Holds the device's configuration record: it parses the record from a 256-byte little-endian
 * block, carries it between components as a Parcelable, and logs it. setBytes fills the fields at
 * fixed offsets and then calls displayConfigs, which besides logging sets the static
 * MainProtocol.VER_CHECK and SDriveOn from the firmware version text, so parsing a config changes
 * global state. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order, and the byte array lengths must match. update copies only the int settings from
 * another instance.
 */
package com.cyveza.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyveza.MainProtocol;
import com.cyveza.utils.Logger;
import com.cyveza.utils.Utils;

public class CNSConfig implements Parcelable {
	int nRecordQuality = 0;  //녹화질
	int nRearMirror = 1;   //후방거울
	int nNormalImpactSensitivity = 5;   //충른감도
	int nVoiceVolume = 2;   //음성음량
	int nMute = 1;      //음소거
	int nLCDBrightness = 5;  //LCD 밝기
	int nWhiteBalance = 0;  //백색균형
	int nContrast = 0;    //콘트라스트
	int nExposure = 3;    //노출
	int nSwitchScreen = 2;  //예비화면(screen off time)
	int nTimeZone = 2;    //시간
	int nCrashEventAlarm = 0; //충돌사건경보
	int nParkingLowPower = 1; //주차지원(저전력)
	int nParkImpactSensitivity = 5;  //주차지원(충돌감도)
	int nParkingOPTime = 1;   //주차지원(감시지속시간)
	int nPartition = 2;     //구역
	int nVoiceGuide = 0;   //음성안내
	byte[] bytProductName = new byte[16];      //상품이름
	byte[] bytProductSerial = new byte[16];      //상품일렬번호
	byte[] byteProductFWVersion = new byte[20];   //상품번호판본
	int nVelocity = 0;                  //속도단위
	byte[] bytWiFiPassword = new byte[16];        //WIFIPW
	/**
	 * setBytes does not fill it and update does not copy it; it is only carried through the
	 * Parcel.
	 */
	byte[] bytBuffer = new byte[76];
	/**
	 * setBytes reads it from offset 252, the last four bytes of the 256-byte block.
	 */
	int nCRC=0;
	int uLanguage = 0;
	int uBitrate = 0;
	int uLed = 0;
	int uAdas = 0;
	int uParkAllRec = 1;
	int uDisableGsensor = 0;

	/**
	 * Eight raw bytes taken from offset 236 of the block; Setting_PWD turns them into a String.
	 */
	byte app_pw[]=new byte[8];    // 설정 비밀번호
	int app_pw_onoff = 0;

	public CNSConfig(){}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. readByteArray throws unless
	 * each incoming array length equals the preallocated one: 16, 16, 20, 16, 8 and 76 bytes.
	 */
	public CNSConfig(Parcel in) {
		nRecordQuality = in.readInt();
		nRearMirror = in.readInt();
		nNormalImpactSensitivity = in.readInt();
		nVoiceVolume = in.readInt();
		nMute = in.readInt();
		nLCDBrightness = in.readInt();
		nWhiteBalance = in.readInt();
		nContrast = in.readInt();
		nExposure = in.readInt();
		nSwitchScreen = in.readInt();
		nTimeZone = in.readInt();
		nCrashEventAlarm = in.readInt();
		nParkingLowPower = in.readInt();
		nParkImpactSensitivity = in.readInt();
		nParkingOPTime = in.readInt();
		nPartition = in.readInt();
		nVoiceGuide = in.readInt();
		in.readByteArray(bytProductName);
		in.readByteArray(bytProductSerial);
		in.readByteArray(byteProductFWVersion);
		nVelocity = in.readInt();
		in.readByteArray(bytWiFiPassword);
		uLanguage = in.readInt();
		uBitrate = in.readInt();
		uLed = in.readInt();
		uAdas = in.readInt();
		uParkAllRec = in.readInt();
		uDisableGsensor = in.readInt();
		in.readByteArray(app_pw);
		app_pw_onoff = in.readInt();
		in.readByteArray(bytBuffer);
		nCRC = in.readInt();
	}

	/**
	 * Any nonzero nMute counts as muted.
	 */
	public boolean getMute()
	{
		return nMute!=0 ? true:false;
	}

	/**
	 * A null block or one shorter than 256 bytes is rejected with only a log, leaving every field
	 * at its previous value. Ints are little-endian at fixed offsets: seventeen ints fill 0 to 67,
	 * then the name sits at 68, serial at 84, firmware version at 100, velocity at 120, Wi-Fi
	 * password at 124, and six more ints at 140 to 163.
	 */
	public void setBytes(byte[] bytes) {
		if (bytes == null || bytes.length < 256) {
			Logger.e("config bytes too short: " + (bytes == null ? 0 : bytes.length));
			return;
		}
		Logger.d("start parsing... length = " + bytes.length);
		int index = 0;

		nRecordQuality = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nRearMirror = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nNormalImpactSensitivity = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nVoiceVolume = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nMute = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nLCDBrightness = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nWhiteBalance = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nContrast = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nExposure = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nSwitchScreen = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nTimeZone = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nCrashEventAlarm = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nParkingLowPower = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nParkImpactSensitivity = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nParkingOPTime = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nPartition = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		nVoiceGuide = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;

		System.arraycopy(bytes, index, bytProductName, 0, 16);
		index += 16;
		System.arraycopy(bytes, index, bytProductSerial, 0, 16);
		index += 16;
		System.arraycopy(bytes, index, byteProductFWVersion, 0, 20);
		index += 20;
		nVelocity = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		System.arraycopy(bytes, index, bytWiFiPassword, 0, 16);
		index += 16;
		uLanguage= Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		uBitrate= Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		uLed = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		uAdas = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		uParkAllRec = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		uDisableGsensor = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		// skip up to the app_pw offset (236)
		index += 72;

		Logger.e("Hana bytes11:"+bytes+"  idx:   "+index+"  app_pw: "+app_pw);
		// 164 plus the skipped 72 gives 236, so app_pw spans 236 to 243 and app_pw_onoff spans 244
		// to 247.
		System.arraycopy(bytes, index, app_pw, 0, 8);
		index += 8;
		Logger.e("Hana bytes22:"+bytes+"  idx:   "+index+"  app_pw: "+app_pw);
		app_pw_onoff = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;

		Logger.e("Hana CRC 11 idx:   "+index+"  nCRC: "+nCRC);
		// CRC is read 4 bytes past the logged index
		index += 4;
		// After skipping bytes 248 to 251, the CRC is read from 252 and ends at 256, which is why
		// the length check requires 256 bytes.
		nCRC = Utils.byteArrayToInt_Little(bytes, index);
		index += 4;
		Logger.e("Hana CRC 22 idx:   "+index+"  nCRC: "+nCRC);

		Logger.d("end parsing... index = 256");
		displayConfigs();
	}


	/**
	 * Parcelable factory that rebuilds an instance through the Parcel constructor.
	 */
	public static final Parcelable.Creator<CNSConfig> CREATOR = new Parcelable.Creator<CNSConfig>() {

		public CNSConfig createFromParcel(Parcel in) {
			return new CNSConfig(in);
		}

		public CNSConfig[] newArray(int size) {
			return new CNSConfig[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order of the Parcel constructor, so adding or moving a
		// field needs the same change in both.
		dest.writeInt(nRecordQuality);
		dest.writeInt(nRearMirror);
		dest.writeInt(nNormalImpactSensitivity);
		dest.writeInt(nVoiceVolume);
		dest.writeInt(nMute);
		dest.writeInt(nLCDBrightness);
		dest.writeInt(nWhiteBalance);
		dest.writeInt(nContrast);
		dest.writeInt(nExposure);
		dest.writeInt(nSwitchScreen);
		dest.writeInt(nTimeZone);
		dest.writeInt(nCrashEventAlarm);
		dest.writeInt(nParkingLowPower);
		dest.writeInt(nParkImpactSensitivity);
		dest.writeInt(nParkingOPTime);
		dest.writeInt(nPartition);
		dest.writeInt(nVoiceGuide);
		dest.writeByteArray(bytProductName);
		dest.writeByteArray(bytProductSerial);
		dest.writeByteArray(byteProductFWVersion);
		dest.writeInt(nVelocity);
		dest.writeByteArray(bytWiFiPassword);
		dest.writeInt(uLanguage);
		dest.writeInt(uBitrate);
		dest.writeInt(uLed);
		dest.writeInt(uAdas);
		dest.writeInt(uParkAllRec);
		dest.writeInt(uDisableGsensor);
		dest.writeByteArray(app_pw);
		dest.writeInt(app_pw_onoff);
		dest.writeByteArray(bytBuffer);
		dest.writeInt(nCRC);

	}
	/**
	 * Copies only the int settings, not nCRC and none of the byte arrays. Product name, serial,
	 * firmware version, Wi-Fi password, app_pw and bytBuffer keep this instance's values.
	 */
	public void update(CNSConfig srcConfig) {
		nRecordQuality = srcConfig.nRecordQuality;
		nRearMirror = srcConfig.nRearMirror;
		nNormalImpactSensitivity = srcConfig.nNormalImpactSensitivity;
		nVoiceVolume = srcConfig.nVoiceVolume;
		nMute = srcConfig.nMute;
		nLCDBrightness = srcConfig.nLCDBrightness;
		nWhiteBalance = srcConfig.nWhiteBalance;
		nContrast = srcConfig.nContrast;
		nExposure = srcConfig.nExposure;
		nSwitchScreen = srcConfig.nSwitchScreen;
		nTimeZone = srcConfig.nTimeZone;
		nCrashEventAlarm = srcConfig.nCrashEventAlarm;
		nParkingLowPower = srcConfig.nParkingLowPower;
		nParkImpactSensitivity = srcConfig.nParkImpactSensitivity;
		nParkingOPTime = srcConfig.nParkingOPTime;
		nPartition = srcConfig.nPartition;
		nVoiceGuide = srcConfig.nVoiceGuide;
		nVelocity = srcConfig.nVelocity;
		uLanguage = srcConfig.uLanguage;
		uBitrate = srcConfig.uBitrate;
		uLed = srcConfig.uLed;
		uAdas = srcConfig.uAdas;
		uParkAllRec = srcConfig.uParkAllRec;
		uDisableGsensor = srcConfig.uDisableGsensor;
		app_pw_onoff = srcConfig.app_pw_onoff;
	}

          /**
           * Decodes all eight bytes with the platform default charset, so zero padding stays in
           * the result as NUL characters; five ASCII bytes followed by three zero bytes give a
           * String of length 8.
           */
          public String Setting_PWD(){
  	         return new String (app_pw,0, app_pw.length);
	   }

	/**
	 * Logs every parsed field and, from the firmware version text, sets MainProtocol's version
	 * flags; app_pw is shown masked.
	 */
	public void displayConfigs() {
		Logger.i("******************** BlackBox Config ********************");
		Logger.i("Record Quality = " + nRecordQuality); 
		Logger.i("Rear Mirror = " + nRearMirror);
		Logger.i("Normal Impact Sensitivity = " + nNormalImpactSensitivity);
		Logger.i("Voice Volume = " + nVoiceVolume);
		Logger.i("Mute = " + nMute);
		Logger.i("LCD Brightness = " + nLCDBrightness);
		Logger.i("White Balance = " + nWhiteBalance);
		Logger.i("Contrast = " + nContrast);
		Logger.i("Exposure = " + nExposure);
		Logger.i("Switch Screen(Screen Off Time) = " + nSwitchScreen);
		Logger.i("Time Zone = " + nTimeZone);
		Logger.i("Crash Event Alarm = " + nCrashEventAlarm);
		Logger.i("Parking Low Power = " + nParkingLowPower);
		Logger.i("Park Impact Sensitivity = " + nParkImpactSensitivity);
		Logger.i("Parking OPTime = " + nParkingOPTime);
		Logger.i("Partition = " + nPartition);
		Logger.i("Voice Guide = " + nVoiceGuide);
		Logger.i("ParkAllRec = " + uParkAllRec);
		Logger.i("DisableGsensor = " + uDisableGsensor);
		String txt1 =new String (bytProductName,0, bytProductName.length);
		Logger.i("Product Name = " + txt1);
		Logger.i("Serial Numbar = " + new String (bytProductSerial,0, bytProductSerial.length));
		Logger.i("Firmware Version = " + new String (byteProductFWVersion,0, byteProductFWVersion.length));

		txt1 =new String (byteProductFWVersion,0, byteProductFWVersion.length);
		Logger.i("txt1 = " + txt1);
		// Any "V1" or "v1" in the version text sets VER_CHECK to 1 and anything else sets it to 2,
		// so the flag follows the most recently parsed config.
		if(txt1.contains("V1") || txt1.contains("v1")) {
			MainProtocol.VER_CHECK=1;
		}else{
			MainProtocol.VER_CHECK=2;
		}
		// This method only sets SDriveOn to true and does not clear it for a later version without
		// "T5S".
		if(txt1.contains("T5S")) {
			MainProtocol.SDriveOn=true;
		}


		Logger.i("Velocity = " + nVelocity);
		Logger.i("Language = " + uLanguage);
		Logger.i("Bitrate = " + uBitrate);
		Logger.i("Led = " + uLed);
		Logger.i("Adas = " + uAdas);

		// trim() also strips NUL and space padding, so padding-only bytes log as empty and any
		// other content logs as asterisks.
		txt1 =new String (app_pw,0, app_pw.length);
		Logger.i("app_pw  = " + (txt1.trim().length() > 0 ? "********" : ""));
		Logger.i("app_pw_onoff = " + app_pw_onoff);
		Logger.i("*********************************************************");
	}
}
