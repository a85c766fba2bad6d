/*
 * Holds the fields of one content record as public strings plus two ints, and passes them between
 * Android components as a Parcelable. A Parcel carries no field names, so writeToParcel and the
 * Parcel constructor must visit the fields in the same order and with the same types. CREATOR
 * hands unmarshalling to that constructor. equals and hashCode rest on aroId alone, so two records
 * with the same id but different content count as equal in sets and maps.
 */
package com.dalvivo.cocoarsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AroInfo implements Parcelable {
    public String aroId;
    public String linkImage;
    public String aroName;
    public String aroType;
    public String aroURL;
    /**
     * Not written to or read from the Parcel, so a copy rebuilt from a Parcel has user_id null.
     */
    public String user_id;
    public String thumbnailURL;
    public String duration;
    public String linkAddress;
    public String linkMessage;
    public String snsMessage;
    public String releaseTo;
    public String comment;
    public String updateTime;
    /**
     * These string flags hold "1" or "0" rather than booleans. The defaults apply only to objects
     * built with the no-argument constructor, because the Parcel constructor overwrites them with
     * whatever was written, which may be null.
     */
    public String isShare = "1";// hotspot share code
    public String isPublic = "1";// hotspot public code
    public String isDelete = "0";// hotspot is delete code
    public String lastPlayTime;
    /**
     * Left out of the Parcel like user_id, so a copy rebuilt from a Parcel has 0 here.
     */
    public int isTransparent;
    public String displayText;
    //music ao
    public String album;
    public String songName;
    public String sendTime;
    public String artist;
    public String isSaveHistory = "1";//default is save history    0 : no save  1: save
    public String openLinkMode;
    public String pushCount = "0";// impression number
    public String unreadPushCount = "0";// today unread push count
    public String sendFlag = "";
    public String imageNames;
    public String bownow="0";
    public String markerId="";
    public String gps="0";
    public String stanlly="0";
    public String magnification="1";//default is 1
    public String targetId;
    public String optionId;
    /**
     * The only int in the Parcel sequence, written with writeInt between optionId and parentAroId.
     * Moving it would shift every later read.
     */
    public int videoLoop;
    public String parentAroId;
    public String effectiveStartDate;// 유효기간
    public String effectiveEndDate;

    /**
     * Leaves every field at its declared default; callers set the public fields directly.
     */
    public AroInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. linkImage comes near the end
     * here rather than where it is declared, so a new field must be added at the same position in
     * both methods.
     */
    public AroInfo(Parcel in) {
        aroId = in.readString();
        aroName = in.readString();
        aroType = in.readString();
        aroURL = in.readString();
        thumbnailURL = in.readString();
        duration = in.readString();
        linkAddress = in.readString();
        linkMessage = in.readString();
        snsMessage = in.readString();
        releaseTo = in.readString();
        comment = in.readString();
        updateTime = in.readString();
        isShare = in.readString();
        isPublic = in.readString();
        isDelete = in.readString();
        lastPlayTime = in.readString();
        displayText = in.readString();
        album = in.readString();
        songName = in.readString();
        sendTime = in.readString();
        artist = in.readString();
        isSaveHistory = in.readString();
        openLinkMode = in.readString();
        pushCount = in.readString();
        unreadPushCount = in.readString();
        sendFlag = in.readString();
        imageNames = in.readString();
        bownow = in.readString();
        markerId=in.readString();
        gps=in.readString();
        stanlly=in.readString();
        magnification=in.readString();
        targetId=in.readString();
        optionId=in.readString();
        videoLoop=in.readInt();
        parentAroId=in.readString();
        linkImage = in.readString();
        effectiveStartDate = in.readString();
        effectiveEndDate = in.readString();
    }

    /**
     * Required by the Parcelable contract: Android finds it by this static field name when
     * rebuilding AroInfo objects.
     */
    public static final Creator<AroInfo> CREATOR = new Creator<AroInfo>() {
        @Override
        public AroInfo createFromParcel(Parcel in) {
            return new AroInfo(in);
        }

        @Override
        public AroInfo[] newArray(int size) {
            return new AroInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so a subclass instance can equal an AroInfo with the same aroId. Two
        // records with null aroId are equal to each other.
        if (o instanceof AroInfo) {
            AroInfo aroInfo = (AroInfo) o;
            return aroId == null ? aroInfo.aroId == null : aroId.equals(aroInfo.aroId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: a null aroId hashes to 0, which is consistent with null ids comparing
        // equal.
        return aroId == null ? 0 : aroId.hashCode();
    }

    @Override
    public String toString() {
        // Includes user_id and isTransparent, which the Parcel drops, so a copy received through a
        // Parcel prints null and 0 for them.
        return "AroInfo{" +
                "aroId='" + aroId + '\'' +
                ", aroName='" + aroName + '\'' +
                ", aroType='" + aroType + '\'' +
                ", aroURL='" + aroURL + '\'' +
                ", user_id='" + user_id + '\'' +
                ", thumbnailURL='" + thumbnailURL + '\'' +
                ", duration='" + duration + '\'' +
                ", linkAddress='" + linkAddress + '\'' +
                ", linkMessage='" + linkMessage + '\'' +
                ", snsMessage='" + snsMessage + '\'' +
                ", releaseTo='" + releaseTo + '\'' +
                ", comment='" + comment + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", isShare='" + isShare + '\'' +
                ", isPublic='" + isPublic + '\'' +
                ", isDelete='" + isDelete + '\'' +
                ", lastPlayTime='" + lastPlayTime + '\'' +
                ", isTransparent=" + isTransparent +
                ", displayText='" + displayText + '\'' +
                ", album='" + album + '\'' +
                ", songName='" + songName + '\'' +
                ", sendTime='" + sendTime + '\'' +
                ", artist='" + artist + '\'' +
                ", isSaveHistory='" + isSaveHistory + '\'' +
                ", openLinkMode='" + openLinkMode + '\'' +
                ", pushCount='" + pushCount + '\'' +
                ", unreadPushCount='" + unreadPushCount + '\'' +
                ", sendFlag='" + sendFlag + '\'' +
                ", imageNames='" + imageNames + '\'' +
                ", bownow='" + bownow + '\'' +
                ", markerId='" + markerId + '\'' +
                ", gps='" + gps + '\'' +
                ", stanlly='" + stanlly + '\'' +
                ", magnification='" + magnification + '\'' +
                ", targetId='" + targetId + '\'' +
                ", optionId='" + optionId + '\'' +
                ", videoLoop=" + videoLoop +
                ", parentAroId=" + parentAroId +
                ", linkImage=" + linkImage +
                ", effectiveStartDate=" + effectiveStartDate +
                ", effectiveEndDate=" + effectiveEndDate +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the layout that the Parcel constructor reads back. The flags
        // argument is ignored.
        dest.writeString(aroId);
        dest.writeString(aroName);
        dest.writeString(aroType);
        dest.writeString(aroURL);
        dest.writeString(thumbnailURL);
        dest.writeString(duration);
        dest.writeString(linkAddress);
        dest.writeString(linkMessage);
        dest.writeString(snsMessage);
        dest.writeString(releaseTo);
        dest.writeString(comment);
        dest.writeString(updateTime);
        dest.writeString(isShare);
        dest.writeString(isPublic);
        dest.writeString(isDelete);
        dest.writeString(lastPlayTime);
        dest.writeString(displayText);
        dest.writeString(album);
        dest.writeString(songName);
        dest.writeString(sendTime);
        dest.writeString(artist);
        dest.writeString(isSaveHistory);
        dest.writeString(openLinkMode);
        dest.writeString(pushCount);
        dest.writeString(unreadPushCount);
        dest.writeString(sendFlag);
        dest.writeString(imageNames);
        dest.writeString(bownow);
        dest.writeString(markerId);
        dest.writeString(gps);
        dest.writeString(stanlly);
        dest.writeString(magnification);
        dest.writeString(targetId);
        dest.writeString(optionId);
        dest.writeInt(videoLoop);
        dest.writeString(parentAroId);
        dest.writeString(linkImage);
        dest.writeString(effectiveStartDate);
        dest.writeString(effectiveEndDate);
    }
}
