/*
 * Image record passed between Android components as a Parcelable, and also Serializable. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them: id, fileUrl,
 * width, height, dataRatio, cursor. Any added field must go into both methods at the same
 * position. thumbnailFileUrl is not part of the parcel, so it is null on the receiving side.
 */
package com.talretra.electronichouse.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageEntity implements Parcelable,Serializable {
    public String id;
    public String fileUrl;
    public int width,height;
    
	public String dataRatio;
    /**这个数据翻页的依据*/
    public String cursor;

    public String thumbnailFileUrl;

    public ImageEntity() {
    }

    /**
     * The read order must match writeToParcel, or the fields get the wrong values.
     */
    public ImageEntity(Parcel parcel) {
        id = parcel.readString();
        fileUrl = parcel.readString();
        width = parcel.readInt();
        height = parcel.readInt();
        dataRatio = parcel.readString();
        cursor =  parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fileUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(dataRatio);
        dest.writeString(cursor);
    }

    /**
     * Android uses this to rebuild instances and arrays from a parcel.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel parcel) {
            return new ImageEntity(parcel);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
