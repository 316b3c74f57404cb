/*
 * Parcelable record that StoreActivity receives as the "picData" extra and stores on the
 * application object. Fields are written and read in declaration order, from id through server_id.
 * A new field must be added at the same position in both the Parcel constructor and writeToParcel.
 * CREATOR is the static factory that Android uses to rebuild instances.
 */
package cn.evrolin.tujing.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PicFeedPics
 */
public class PicFeedPics implements Parcelable {

	public int id;
	public int pid;
	public String picpath;
	public String longpath;
	public String type;
	public String third_key;
	public int flag;
	public int order_num;
	public int server_id;

	public PicFeedPics() {

	}

	public PicFeedPics(Parcel in) {
		this.id = in.readInt();
		this.pid = in.readInt();
		this.picpath = in.readString();
		this.longpath = in.readString();
		this.type = in.readString();
		this.third_key = in.readString();
		this.flag = in.readInt();
		this.order_num = in.readInt();
		this.server_id = in.readInt();
	}

	public static final Parcelable.Creator<PicFeedPics> CREATOR = new Creator<PicFeedPics>() {
		@Override
		public PicFeedPics createFromParcel(Parcel source) {
			return new PicFeedPics(source);
		}

		@Override
		public PicFeedPics[] newArray(int size) {
			return new PicFeedPics[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flagId) {
		dest.writeInt(id);
		dest.writeInt(pid);
		dest.writeString(picpath);
		dest.writeString(longpath);
		dest.writeString(type);
		dest.writeString(third_key);
		dest.writeInt(flag);
		dest.writeInt(order_num);
		dest.writeInt(server_id);
	}

}
